/*
 * Collects the email for password recovery inside the shared AuthStepColumn layout. The field
 * writes through onEmailChange, Send code hands control to onSendCode, and AuthMessages shows
 * whatever error or info the same state carries. While state.isLoading is true, the field, the
 * back button and the submit are all disabled together, so nothing can be edited or resent
 * mid-request.
 */
package com.torrador.app.ui.auth

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.torrador.app.auth.AuthStep
import com.torrador.app.auth.AuthUiState

/** Step one of recovery: the account's email, to which a reset code is sent. */
@Composable
fun ForgotPasswordScreen(
    state: AuthUiState,
    onEmailChange: (String) -> Unit,
    onSendCode: () -> Unit,
    onNavigate: (AuthStep) -> Unit,
    modifier: Modifier = Modifier,
) {
    AuthStepColumn(
        title = "Reset your password",
        line = "Enter the email you signed up with and we'll send you a code.",
        modifier = modifier,
        back = {
            TextButton(onClick = { onNavigate(AuthStep.LOG_IN) }, enabled = !state.isLoading) {
                Text("Back", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        },
    ) {
        OutlinedTextField(
            value = state.email,
            onValueChange = onEmailChange,
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.isLoading,
            label = { Text("Email") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            singleLine = true,
        )
        AuthMessages(state)
        Spacer(Modifier.height(24.dp))
        // AuthSubmit shows the loader in place of "Send code" while loading. No enabled check is
        // passed here, so the button is active even with an empty email.
        AuthSubmit("Send code", state.isLoading, onSendCode)
    }
}
