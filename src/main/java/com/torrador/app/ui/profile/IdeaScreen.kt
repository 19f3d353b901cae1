package com.torrador.app.ui.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torrador.app.feedback.IdeaUiState
import com.torrador.app.ui.components.AppLoader
import com.torrador.app.ui.components.FormTextField

/** "Send feedback": one free-text message to the team, then a thank-you in its place. */
@Composable
fun IdeaScreen(
    state: IdeaUiState,
    onMessageChange: (String) -> Unit,
    onSend: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(bottom = 40.dp),
    ) {
        BackTitleRow("Send feedback", onBack)
        Column(Modifier.padding(horizontal = 24.dp)) {
            Spacer(Modifier.height(16.dp))
            if (state.isSent) {
                Text(
                    "Thanks, we got it.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onBackground,
                )
                return@Column
            }
            Text(
                "Ideas, requests and bugs",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(16.dp))
            FormTextField(
                value = state.message,
                onValueChange = onMessageChange,
                placeholder = "Your message",
                enabled = !state.isSending,
                singleLine = false,
                minLines = 5,
            )
            state.errorMessage?.let {
                Text(
                    it,
                    modifier = Modifier.padding(top = 14.dp),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Spacer(Modifier.height(16.dp))
            Button(onClick = onSend, enabled = state.canSend, modifier = Modifier.fillMaxWidth()) {
                if (state.isSending) AppLoader(Modifier.size(16.dp), strokeWidth = 2.dp) else Text("Send")
            }
        }
    }
}
