/*
 * Shows the dispute flow for one takedown. It loads the takedown's status whenever the id changes,
 * then shows one of four states: the dispute's progress, nothing, the "Dispute takedown" button,
 * or the open form. Nothing is drawn until a status arrives, so a failed first load leaves the
 * section blank. Sending calls repository.dispute and, on success, reloads the status so the
 * section moves on to the dispute message. All local state is keyed on takedownId, so showing a
 * different takedown starts over.
 */
package com.torrador.app.ui.notifications

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torrador.app.data.remote.ErrorMessages
import com.torrador.app.notifications.DisputeKind
import com.torrador.app.notifications.TakedownRepository
import com.torrador.app.notifications.TakedownStatus
import com.torrador.app.ui.components.ChoiceChip
import kotlinx.coroutines.launch

/**
 * The takedown's dispute state under its notice: "Dispute takedown" while [TakedownStatus.canDispute],
 * then the form (what kind of claim, a note) that files the dispute; otherwise where the dispute stands.
 */
@Composable
fun DisputeSection(
    takedownId: String,
    modifier: Modifier = Modifier,
    repository: TakedownRepository = remember { TakedownRepository() },
) {
    // The coroutine scope belongs to this composition, so a send still in progress is cancelled if
    // the section leaves the screen.
    val scope = rememberCoroutineScope()
    // Every remembered value is keyed on takedownId, so a new id starts with a null status, a
    // closed form, the OWN_WORK kind, an empty note and no error.
    var status by remember(takedownId) { mutableStateOf<TakedownStatus?>(null) }
    var formOpen by remember(takedownId) { mutableStateOf(false) }
    var kind by remember(takedownId) { mutableStateOf(DisputeKind.OWN_WORK) }
    var note by remember(takedownId) { mutableStateOf("") }
    var sending by remember(takedownId) { mutableStateOf(false) }
    var error by remember(takedownId) { mutableStateOf<String?>(null) }

    // Runs again only when takedownId changes. getOrNull turns a failed load into null, and the
    // next line then draws nothing.
    LaunchedEffect(takedownId) { status = repository.status(takedownId).getOrNull() }
    // Returns early while no status is known, so not even the error text shows before the first
    // successful load.
    val current = status ?: return

    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        when {
            // An existing dispute takes priority over canDispute. "pending" gets a fixed sentence
            // and any other value is shown as it is; a status of "rejected", for example, reads
            // "Dispute: rejected".
            current.disputeStatus != null -> Text(
                if (current.disputeStatus == "pending") "Your dispute was sent. We'll let you know what we decide."
                else "Dispute: ${current.disputeStatus}",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // With no dispute and none allowed, the column stays empty.
            !current.canDispute -> Unit
            // Opening the form is local only; nothing reaches the repository until "Send dispute"
            // is pressed.
            !formOpen -> Button(onClick = { formOpen = true }, content = `ComposableSingletons$DisputeSectionKt`.`lambda$-565713168`)
            else -> {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // One chip per DisputeKind entry, acting as a single-choice group: a tap sets
                    // kind, and a chip is selected when it equals kind.
                    DisputeKind.entries.forEach { option ->
                        ChoiceChip(label = option.label, selected = kind == option, onClick = { kind = option })
                    }
                }
                OutlinedTextField(
                    value = note,
                    onValueChange = { note = it },
                    modifier = Modifier.fillMaxWidth(),
                    minLines = 3,
                    placeholder = `ComposableSingletons$DisputeSectionKt`.`lambda$-511471530`,
                )
                // error is set only by a failed send and is cleared when the next send starts.
                error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Cancel closes the form but keeps kind and note, so reopening shows what was
                    // already entered. Both buttons are disabled while a send is running.
                    TextButton(onClick = { formOpen = false }, enabled = !sending, content = `ComposableSingletons$DisputeSectionKt`.`lambda$-1077816845`)
                    Button(
                        enabled = !sending,
                        onClick = {
                            sending = true
                            error = null
                            scope.launch {
                                // On success the status is fetched again. If that fetch fails, the
                                // old status is kept, and with the form closed the section shows
                                // the "Dispute takedown" button again. On failure the error goes
                                // through ErrorMessages.friendly with a fallback text, and the
                                // form stays open with the note intact.
                                repository.dispute(takedownId, kind, note)
                                    .onSuccess { status = repository.status(takedownId).getOrNull() ?: current; formOpen = false }
                                    .onFailure { error = ErrorMessages.friendly(it, "Could not send your dispute.") }
                                // Runs after either outcome and re-enables both buttons.
                                sending = false
                            }
                        },
                    ) { Text("Send dispute") }
                }
            }
        }
    }
}
