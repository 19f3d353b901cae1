/*
 * Shows a modal bottom sheet of songs with checkboxes and collects the tapped ones into a
 * remembered list in tap order. The header's Add button hands a copy of that list to onAdd. The
 * cap is enforced per row: once the picked count reaches remaining, unpicked rows are disabled
 * while picked rows stay tappable so they can be taken off. AddReleasedSongButton is the outlined
 * button that opens the sheet.
 */
package com.torrador.app.ui.album

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.torrador.app.song.Song
import com.torrador.app.ui.components.Artwork

/**
 * Picks released singles to add to a record, in the order tapped; at most [remaining] when the
 * record has a cap (null: none).
 */
@Composable
internal fun ReleasedSongsSheet(
    songs: List<Song>,
    artworkUrlFor: (String) -> String,
    remaining: Int?,
    onAdd: (List<Song>) -> Unit,
    onDismiss: () -> Unit,
) {
    // Remembered only while the sheet is composed, so picks start empty each time it opens. Order
    // of insertion is the order handed to onAdd.
    val picked = remember { mutableStateListOf<Song>() }
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = MaterialTheme.colorScheme.surface) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                "Add released songs",
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
            )
            // Disabled with nothing picked. toList passes a snapshot rather than the live state
            // list. The label shows the count, e.g. "Add 3".
            TextButton(onClick = { onAdd(picked.toList()) }, enabled = picked.isNotEmpty()) {
                Text(if (picked.isEmpty()) "Add" else "Add ${picked.size}")
            }
        }
        // Shown only when a cap exists. The number is the room at opening and does not drop as
        // songs are picked.
        remaining?.let {
            Text(
                "Room for $it more.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(horizontal = 20.dp),
            )
        }
        LazyColumn(Modifier.padding(bottom = 24.dp)) {
            // Keys are song ids, so a row's checked state follows its song.
            items(songs, key = { it.id }) { song ->
                val checked = song in picked
                // A full record takes no more picks; taking one off is always allowed.
                val open = checked || remaining == null || picked.size < remaining
                // For example, with remaining 2 and two songs picked, every unpicked row gets open
                // false and cannot be tapped, while the two picked rows stay open so they can be
                // removed.
                Row(
                    Modifier.fillMaxWidth()
                        .clickable(enabled = open) { if (checked) picked.remove(song) else picked.add(song) }
                        .padding(horizontal = 20.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Artwork(song.artworkPath?.let(artworkUrlFor), 44.dp)
                    Spacer(Modifier.width(12.dp))
                    Column(Modifier.weight(1f)) {
                        Text(song.title, color = MaterialTheme.colorScheme.onSurface, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                    // A null onCheckedChange makes the checkbox display-only. The row's clickable
                    // does the toggling, so the whole row is the tap target and the checkbox just
                    // mirrors open for its enabled look.
                    Checkbox(checked = checked, onCheckedChange = null, enabled = open)
                }
            }
        }
    }
}

/** Opens the [ReleasedSongsSheet]. */
@Composable
internal fun AddReleasedSongButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Opens the sheet only through the caller's onClick; this button keeps no state of its own.
    OutlinedButton(onClick = onClick, modifier = modifier) { Text("Add a released song") }
}
