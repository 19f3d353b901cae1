/*
 * Shows a confirmation dialog asking whether to throw away unsaved edits. The caller owns both
 * outcomes: the dialog keeps no visibility state, so the caller must stop composing it after
 * either callback fires.
 */
package com.torrador.app.ui.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.torrador.app.ui.theme.AppShapes

@Composable
fun DiscardChangesDialog(
    onKeepEditing: () -> Unit,
    onDiscard: () -> Unit,
) {
    // A tap outside or a back press goes to onKeepEditing, so only the explicit button discards
    // the edits.
    AlertDialog(
        onDismissRequest = onKeepEditing,
        confirmButton = {
            TextButton(onClick = onDiscard) {
                // The error color marks discarding as the destructive choice.
                Text("Discard", color = MaterialTheme.colorScheme.error)
            }
        },
        containerColor = MaterialTheme.colorScheme.surface,
        shape = AppShapes.card,
        dismissButton = {
            TextButton(onClick = onKeepEditing) {
                Text("Keep editing")
            }
        },
        title = { Text("Discard changes?") },
        text = { Text("Your changes haven't been saved yet.") },
    )
}
