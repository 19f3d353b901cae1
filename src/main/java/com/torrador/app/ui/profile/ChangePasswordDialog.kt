/*
 * Shows a dialog for changing the password with an emailed code, built entirely from
 * ChangePasswordUiState. The step field picks the title, body and buttons: CONFIRM offers to send
 * a code, ENTER_CODE collects the code and a new password, DONE reports success, and CLOSED draws
 * nothing. The composable keeps no state of its own and passes every edit and button press out
 * through callbacks, so the dialog only moves forward when the caller updates step, code,
 * newPassword, isLoading or errorMessage. While isLoading is true, the inputs, the step's action
 * button and Cancel are disabled.
 */
package com.torrador.app.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.torrador.app.auth.ChangePasswordStep
import com.torrador.app.auth.ChangePasswordUiState
import com.torrador.app.ui.auth.CodeBoxes

/**
 * In-app password change via emailed code.
 */
@Composable
fun ChangePasswordDialog(
    state: ChangePasswordUiState,
    email: String?,
    onCodeChange: (String) -> Unit,
    onNewPasswordChange: (String) -> Unit,
    onSendCode: () -> Unit,
    onSubmit: () -> Unit,
    onDismiss: () -> Unit
) {
    // With this early return nothing is composed, so the dialog disappears only once the caller
    // sets step to CLOSED; onDismiss hides nothing by itself.
    if (state.step == ChangePasswordStep.CLOSED) return

    // A tap outside or a back press calls onDismiss even while isLoading is true, unlike the
    // Cancel button, which is disabled then.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = MaterialTheme.colorScheme.surface,
        title = {
            Text(
                when (state.step) {
                    // Only DONE changes the title; CONFIRM and ENTER_CODE share the same heading.
                    ChangePasswordStep.DONE -> "Password changed"
                    else -> "Change password"
                },
                style = MaterialTheme.typography.titleMedium
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                when (state.step) {
                    ChangePasswordStep.CONFIRM -> {
                        // A null email falls back to a generic phrase instead of showing "null".
                        Text(
                            "We'll email a code to ${email ?: "your address"}. You won't need your current password.",
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                    ChangePasswordStep.ENTER_CODE -> {
                        Text(
                            "Enter the code we sent, then choose a new password.",
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                        // The code and the password are passed to the caller exactly as typed;
                        // nothing is trimmed or checked here.
                        CodeBoxes(
                            value = state.code,
                            enabled = !state.isLoading,
                            onValueChange = onCodeChange
                        )
                        // The supporting text only states the length rule; this field does not
                        // check it, and the submit button stays enabled at any length.
                        OutlinedTextField(
                            value = state.newPassword,
                            onValueChange = onNewPasswordChange,
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !state.isLoading,
                            label = { Text("New password") },
                            supportingText = { Text("At least 8 characters") },
                            visualTransformation = PasswordVisualTransformation(),
                            singleLine = true
                        )
                    }
                    ChangePasswordStep.DONE -> {
                        Text(
                            "Use your new password next time you sign in. You are still signed in here.",
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                    // This branch cannot run after the early return but keeps the when exhaustive
                    // over the enum.
                    ChangePasswordStep.CLOSED -> Unit
                }

                // Any non-null errorMessage is shown under whatever step is current, DONE
                // included.
                state.errorMessage?.let { error ->
                    Text(
                        error,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        },
        confirmButton = {
            when (state.step) {
                ChangePasswordStep.CONFIRM -> TextButton(
                    onClick = onSendCode,
                    enabled = !state.isLoading
                ) {
                    Text("Send code")
                }
                // The else branch below covers DONE and calls onDismiss, and it is never disabled.
                ChangePasswordStep.ENTER_CODE -> TextButton(
                    onClick = onSubmit,
                    enabled = !state.isLoading
                ) {
                    Text("Change password")
                }
                else -> TextButton(onClick = onDismiss) { Text("Done") }
            }
        },
        dismissButton = {
            if (state.step != ChangePasswordStep.DONE) {
                // Cancel is left out on DONE, so Done is the only way out of that step.
                TextButton(onClick = onDismiss, enabled = !state.isLoading) { Text("Cancel") }
            }
        }
    )
}
