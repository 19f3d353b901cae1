/*
 * Shows a more-actions icon button that opens a two-item dropdown menu, and only this composable
 * holds the menu's open state. Each item closes the menu before it runs its own callback, so the
 * menu is already gone when the link share or the story maker starts.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The share menu of a release or playlist page: its link ([onShare]), or the story maker ([onShareStory]). */
@Composable
fun ShareMenuButton(contentDescription: String, onShare: () -> Unit, onShareStory: () -> Unit) {
    // Starts closed. It becomes false again when the user taps outside the menu or picks either
    // item.
    var open by remember { mutableStateOf(false) }
    Box {
        IconButton(onClick = { open = true }) {
            MoreHorizIcon(tint = MaterialTheme.colorScheme.onBackground, modifier = Modifier.size(20.dp), contentDescription = contentDescription)
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            DropdownMenuItem(text = { Text("Share") }, onClick = { open = false; onShare() })
            DropdownMenuItem(text = { Text("Story") }, onClick = { open = false; onShareStory() })
        }
    }
}
