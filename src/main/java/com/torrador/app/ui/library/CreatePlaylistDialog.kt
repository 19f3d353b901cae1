/*
 * Collects a playlist name and a public/private choice in a dialog and reports them through
 * onCreate, while Cancel and any outside dismissal go to onDismiss. Both values live in remembered
 * state, so they last only while this dialog stays in composition.
 */
package com.torrador.app.ui.library

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torrador.app.ui.theme.AppShapes

/**
 * Names a new playlist and says whether others can find it; hands the trimmed name and the public
 * flag to [onCreate]. A blank name can't be confirmed.
 */
@Composable
fun CreatePlaylistDialog(
    onDismiss: () -> Unit,
    onCreate: (String, Boolean) -> Unit,
) {
    // Starts empty, so Create starts disabled; the check is isNotBlank, so "   " also keeps it
    // disabled, while "  Road trip " is accepted and sent as "Road trip".
    var title by remember { mutableStateOf("") }
    // A new playlist is public unless the switch is turned off.
    var isPublic by remember { mutableStateOf(true) }
    // Create calls only onCreate and never onDismiss, so closing the dialog after a create is up
    // to the caller.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("New playlist", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium) },
        text = {
            Column {
                OutlinedTextField(
                    value = title,
                    onValueChange = { title = it },
                    placeholder = { Text("Playlist name") },
                    singleLine = true,
                    shape = AppShapes.input,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(12.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) takes the row's spare width, which pushes the switch to the right
                    // edge.
                    Text("Public", Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                    Switch(checked = isPublic, onCheckedChange = { isPublic = it })
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { onCreate(title.trim(), isPublic) }, enabled = title.isNotBlank()) {
                Text("Create", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("Cancel", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        },
        shape = AppShapes.card,
        containerColor = MaterialTheme.colorScheme.surface,
    )
}
