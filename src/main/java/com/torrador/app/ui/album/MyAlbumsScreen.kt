/*
 * Lists the artist's records in a lazy column: a header with back and new buttons, an optional
 * error line, an empty hint, and one keyed row per album. Row content comes from AlbumItemContent,
 * which is given the albums, both count maps, the open and edit callbacks, and the shared
 * confirmingDelete holder. The delete confirmation is drawn after the list whenever that holder
 * has an album; confirming clears it and calls onDelete. AlbumRow lays out one record with its
 * counts and icon buttons.
 */
package com.torrador.app.ui.album

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.torrador.app.album.Album
import com.torrador.app.album.AlbumEditorUiState
import com.torrador.app.album.releaseKindLabel
import com.torrador.app.ui.components.Artwork
import com.torrador.app.ui.components.TrashIcon

/**
 * The artist's records: open one's page, edit it, delete it after a confirmation, or start a new
 * one with the +.
 */
@Composable
fun MyAlbumsScreen(
    state: AlbumEditorUiState,
    trackCounts: Map<String, Int>,
    coverUrlFor: (Album) -> String?,
    onOpen: (Album) -> Unit,
    onEdit: (Album) -> Unit,
    onDelete: (Album) -> Unit,
    onNew: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // This is kept as a MutableState object, not a delegated var, so the same holder can be passed
    // into AlbumItemContent and read by the dialog below.
    val confirmingDelete: MutableState<Album?> = remember { mutableStateOf(null) }
    // Rebuilt from the current state and callbacks on each recomposition. The list items call it
    // with their item scope and index.
    val albumItem = AlbumItemContent(state.albums, trackCounts, state.saveCounts, coverUrlFor, onOpen, onEdit, confirmingDelete)

    LazyColumn(modifier.fillMaxSize()) {
        item {
            Row(
                Modifier.fillMaxWidth().padding(start = 4.dp, end = 8.dp, top = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack, content = myAlbumsBackIconLambda)
                Text(
                    "Your albums",
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f),
                )
                IconButton(onClick = onNew) {
                    Icon(Icons.Filled.Add, contentDescription = "New album", tint = MaterialTheme.colorScheme.onBackground)
                }
            }
        }
        // The error line sits above the list as its own item, so it scrolls away with the rows.
        state.errorMessage?.let { message ->
            item { Text(message, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(horizontal = 20.dp)) }
        }
        // The empty hint is an extra item. When the list is empty, the items call below adds no
        // rows.
        if (state.albums.isEmpty()) item(content = myAlbumsEmptyHintLambda)
        // Keys are album ids, so rows keep their identity when records are reordered or deleted.
        items(state.albums.size, key = { state.albums[it].id }) { albumItem.invoke(this, it) }
    }

    // The holder is cleared before onDelete, so the dialog closes at once however long the
    // deletion takes. Dismissing or cancelling also clears it without deleting anything.
    confirmingDelete.value?.let { album ->
        AlertDialog(
            onDismissRequest = { confirmingDelete.value = null },
            title = { Text("Delete \"${album.title}\"?") },
            text = {
                Text(
                    "The record and the tracks on it are removed for good.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmingDelete.value = null
                        onDelete(album)
                    },
                    content = myAlbumsDeleteLabelLambda,
                )
            },
            dismissButton = { TextButton(onClick = { confirmingDelete.value = null }, content = myAlbumsCancelLabelLambda) },
        )
    }
}

/** One record: cover, title, kind, tracks and saves; a tap opens its page. */
@Composable
internal fun AlbumRow(
    album: Album,
    trackCount: Int,
    saveCount: Long,
    coverUrlFor: (Album) -> String?,
    onOpen: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The whole row opens the page. The edit and delete icon buttons handle their own taps, so
    // pressing them does not also fire onOpen.
    Row(
        modifier.fillMaxWidth().clickable(onClick = onOpen).padding(horizontal = 16.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Artwork(coverUrlFor(album), 56.dp)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(album.title, color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Each count is pluralised on its own, e.g. 1 track and 12 saves read "1 track · 12
            // saves". saveCount is a Long, so it is compared with 1L.
            Text(
                "${releaseKindLabel(album.releaseKind)} · $trackCount ${if (trackCount == 1) "track" else "tracks"} · $saveCount ${if (saveCount == 1L) "save" else "saves"}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        IconButton(onClick = onEdit) {
            Icon(Icons.Filled.Edit, contentDescription = "Edit ${album.title}", tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // The content description names the album, so each row's delete button is told apart by
        // screen readers.
        IconButton(onClick = onDelete) {
            TrashIcon(MaterialTheme.colorScheme.onSurfaceVariant, Modifier.size(20.dp), "Delete ${album.title}")
        }
    }
}
