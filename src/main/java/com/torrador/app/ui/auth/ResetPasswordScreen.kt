package com.torrador.app.ui.auth

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.torrador.app.auth.AuthStep
import com.torrador.app.auth.AuthUiState
import com.torrador.app.ui.components.AppLoader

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
    Column(
        modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .imePadding()
            .padding(horizontal = 24.dp, vertical = 20.dp),
    ) {
        TextButton(
            onClick = { onNavigate(AuthStep.FORGOT) },
            enabled = !state.isLoading,
            content = ComposableSingletonsResetPasswordScreenKt.backButtonLambda,
        )
        Spacer(Modifier.height(24.dp))
        AuthTitle("Choose a new password")
        Text(
            "Enter the 6-digit code we sent to ${state.pendingEmail}.",
            modifier = Modifier.padding(top = 6.dp, bottom = 24.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        OutlinedTextField(
            value = state.pendingEmail,
            onValueChange = {},
            modifier = Modifier.fillMaxWidth(),
            enabled = false,
            label = ComposableSingletonsResetPasswordScreenKt.emailLabelLambda,
            singleLine = true,
        )
        Spacer(Modifier.height(16.dp))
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
        AuthMessages(state)
        Spacer(Modifier.height(24.dp))
        Button(
            onClick = onSubmit,
            enabled = !state.isLoading,
            modifier = Modifier.fillMaxWidth().height(52.dp),
        ) {
            if (state.isLoading) AppLoader() else Text("Set new password")
        }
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
