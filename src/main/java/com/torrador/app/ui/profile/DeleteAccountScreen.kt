package com.torrador.app.ui.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torrador.app.auth.DeleteAccountStep
import com.torrador.app.auth.DeleteAccountUiState
import com.torrador.app.ui.auth.CodeBoxes

/**
 * Deleting the account: tick that you understand, get a code by email, enter it to delete for
 * good.
 */
@Composable
fun DeleteAccountScreen(
    state: DeleteAccountUiState,
    email: String?,
    onUnderstoodChange: (Boolean) -> Unit,
    onCodeChange: (String) -> Unit,
    onSendCode: () -> Unit,
    onSubmit: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(bottom = 40.dp),
    ) {
        // Back is locked while a request runs, so this button cannot leave the page in the middle
        // of sending the code or deleting.
        BackTitleRow("Delete account", onBack, enabled = !state.isLoading)
        Column(Modifier.padding(horizontal = 24.dp)) {
            Spacer(Modifier.height(16.dp))
            when (state.step) {
                DeleteAccountStep.ACKNOWLEDGE -> {
                    Text(
                        "Your profile, songs, playlists, likes and messages are removed for good. This can't be undone.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clickable(enabled = !state.isLoading) { onUnderstoodChange(!state.understood) }
                            .padding(vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Checkbox(checked = state.understood, onCheckedChange = onUnderstoodChange, enabled = !state.isLoading)
                        Text("I understand", color = MaterialTheme.colorScheme.onBackground)
                    }
                    // This button is enabled only by state.canSendCode. The screen itself checks
                    // neither understood nor isLoading here.
                    Button(onClick = onSendCode, enabled = state.canSendCode, modifier = Modifier.fillMaxWidth()) {
                        Text("Email me a code")
                    }
                }
                DeleteAccountStep.ENTER_CODE -> {
                    Text(
                        "Enter the code we sent to ${email ?: "your address"}.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Spacer(Modifier.height(16.dp))
                    // The boxes show state.code, and every edit goes back through onCodeChange, so
                    // they display only what the caller stores.
                    CodeBoxes(value = state.code, enabled = !state.isLoading, onValueChange = onCodeChange)
                    Spacer(Modifier.height(16.dp))
                    // Only isLoading gates this button, not the code's length, so an empty or
                    // partial code still reaches onSubmit.
                    Button(
                        onClick = onSubmit,
                        enabled = !state.isLoading,
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                    ) {
                        Text("Delete my account")
                    }
                }
                // DONE offers no button of its own; the back row above is the way out.
                DeleteAccountStep.DONE -> Text(
                    "Your account has been deleted.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onBackground,
                )
            }
            // The error sits outside the step switch, so it shows under every step, including
            // DONE.
            state.errorMessage?.let {
                Text(
                    it,
                    modifier = Modifier.padding(top = 14.dp),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
