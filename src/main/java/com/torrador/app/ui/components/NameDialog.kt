/*
 * Shows a modal dialog that edits a name in local state and hands it back only on Save. Cancel and
 * an outside tap both call onDismiss, and the edit is dropped. The dialog has no visibility state
 * of its own, so the caller closes it by no longer composing it.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.torrador.app.ui.theme.AppShapes

/**
 * Names something in a dialog: starts from [initial], takes at most [maxLength] characters, and
 * hands the trimmed name to [onConfirm]; a blank name can't be confirmed.
 */
@Composable
fun NameDialog(
    title: String,
    initial: String,
    maxLength: Int,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    // The state is remembered without a key, so a new initial passed while the dialog is open does
    // not overwrite what has been typed.
    var name by remember { mutableStateOf(initial) }
    // Input past maxLength is cut rather than refused: pasting 30 characters with maxLength 20
    // keeps the first 20. Save is enabled for any non-blank text and sends it trimmed, so "  Mix "
    // is confirmed as "Mix".
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium) },
        text = {
            OutlinedTextField(
                value = name,
                onValueChange = { name = it.take(maxLength) },
                placeholder = { Text("What is it called?") },
                singleLine = true,
                shape = AppShapes.input,
                modifier = Modifier.fillMaxWidth(),
            )
        },
        confirmButton = {
            TextButton(onClick = { onConfirm(name.trim()) }, enabled = name.isNotBlank()) {
                Text("Save", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(text = "Cancel", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        },
        shape = AppShapes.card,
        containerColor = MaterialTheme.colorScheme.surface,
    )
}
