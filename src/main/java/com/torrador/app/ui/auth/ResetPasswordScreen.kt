/*
 * Second recovery step. It shows the address the code went to, the CodeBoxes input and a masked
 * new-password field, each writing back through its own callback into the caller's AuthUiState.
 * Submit, resend and both navigation buttons only raise callbacks; the screen holds no state of
 * its own. state.isLoading disables every control at once.
 */
package com.torrador.app.ui.auth

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.torrador.app.auth.AuthStep
import com.torrador.app.auth.AuthUiState

/** Step two of recovery: the emailed code and a new password. */
@Composable
fun ResetPasswordScreen(
    state: AuthUiState,
    onCodeChange: (String) -> Unit,
    onNewPasswordChange: (String) -> Unit,
    onSubmit: () -> Unit,
    onResend: () -> Unit,
    onNavigate: (AuthStep) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The top back button goes to AuthStep.FORGOT, the email step, while the button at the bottom
    // leaves for AuthStep.LOG_IN.
    AuthStepColumn(
        title = "Choose a new password",
        line = "Enter the 6-digit code we sent to ${state.pendingEmail}.",
        modifier = modifier,
        back = {
            TextButton(
                onClick = { onNavigate(AuthStep.FORGOT) },
                enabled = !state.isLoading,
                content = ComposableSingletonsResetPasswordScreenKt.backButtonLambda,
            )
        },
    ) {
        // Disabled with a no-op change handler, this field only displays pendingEmail. Changing
        // the address means going back to the FORGOT step.
        OutlinedTextField(
            value = state.pendingEmail,
            onValueChange = {},
            modifier = Modifier.fillMaxWidth(),
            enabled = false,
            label = ComposableSingletonsResetPasswordScreenKt.emailLabelLambda,
            singleLine = true,
        )
        Spacer(Modifier.height(16.dp))
        // Unlike VerifyCodeScreen, the submit below gets no enabled condition tied to code length.
        // Only loading disables it, so a partial code or an empty password can be submitted.
        CodeBoxes(value = state.code, enabled = !state.isLoading, onValueChange = onCodeChange)
        Spacer(Modifier.height(16.dp))
        OutlinedTextField(
            value = state.newPassword,
            onValueChange = onNewPasswordChange,
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.isLoading,
            label = ComposableSingletonsResetPasswordScreenKt.newPasswordLabelLambda,
            supportingText = ComposableSingletonsResetPasswordScreenKt.minLengthHintLambda,
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true,
        )
        // The error and info lines sit between the password field and the submit button.
        AuthMessages(state)
        Spacer(Modifier.height(24.dp))
        AuthSubmit("Set new password", state.isLoading, onSubmit)
        TextButton(
            onClick = onResend,
            enabled = !state.isLoading,
            modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletonsResetPasswordScreenKt.sendNewCodeLambda,
        )
        TextButton(
            onClick = { onNavigate(AuthStep.LOG_IN) },
            enabled = !state.isLoading,
            modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletonsResetPasswordScreenKt.secondBackButtonLambda,
        )
    }
}
