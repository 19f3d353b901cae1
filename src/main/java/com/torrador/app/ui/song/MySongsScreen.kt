/*
 * Lists the artist's own songs, sorted on the device, and guards deletion behind a dialog.
 * MySongsScreen reorders state.songs by the saved sort choice and builds one row renderer from
 * that list and the callbacks. The song awaiting deletion sits in a holder that is handed to the
 * renderer and read by the dialog. The delete itself runs only from the dialog's confirm button.
 * CatalogueCard draws one song: a tap plays it, and edit and delete sit at its end.
 */
package com.torrador.app.ui.song

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.torrador.app.song.MySongsUiState
import com.torrador.app.song.Song
import com.torrador.app.song.formatPlayCount
import com.torrador.app.ui.components.AppLoader
import com.torrador.app.ui.components.Artwork
import com.torrador.app.ui.components.ChoiceChip
import com.torrador.app.ui.components.PlayingBars
import com.torrador.app.ui.components.TrashIcon

/**
 * The artist's own songs, sorted as picked: play one, open its editor, or delete it after a
 * confirmation.
 */
@Composable
fun MySongsScreen(
    state: MySongsUiState,
    artworkUrlFor: (String) -> String?,
    playingSongId: String?,
    isPlaying: Boolean,
    onPlay: (Song) -> Unit,
    onEdit: (Song) -> Unit,
    onDelete: (Song) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Saveable, so the chosen sort survives configuration changes and recreation.
    var sort by rememberSaveable { mutableStateOf(CatalogueSort.RECENT) }
    val confirmingDelete: MutableState<Song?> = remember { mutableStateOf(null) }
    // RECENT keeps the order the state supplies. TITLE ignores case, so "apple" comes before
    // "Banana". PLAYS puts the most played first. Both sorts are stable, so ties keep the supplied
    // order.
    val songs = when (sort) {
        CatalogueSort.RECENT -> state.songs
        CatalogueSort.TITLE -> state.songs.sortedBy { it.title.lowercase() }
        CatalogueSort.PLAYS -> state.songs.sortedByDescending { it.playCount }
    }
    // onDelete is not handed to the row renderer; rows get confirmingDelete, and the delete
    // happens only in the dialog below.
    val songItem = SongItemContent(songs, artworkUrlFor, playingSongId, isPlaying, onPlay, onEdit, confirmingDelete)

    LazyColumn(modifier.fillMaxSize()) {
        // The header and the sort chips share one list item, so they scroll away with the songs.
        item {
            Row(
                Modifier.fillMaxWidth().padding(start = 4.dp, end = 8.dp, top = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack) {
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "Back",
                        modifier = Modifier.size(22.dp),
                        tint = MaterialTheme.colorScheme.onBackground,
                    )
                }
                Text(
                    "Your songs",
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f),
                )
            }
            Row(Modifier.padding(horizontal = 20.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                CatalogueSort.entries.forEach { option ->
                    ChoiceChip(option.label, selected = option == sort, onClick = { sort = option })
                }
            }
        }
        state.listErrorMessage?.let { message ->
            item { Text(message, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(horizontal = 20.dp)) }
        }
        // The loader replaces the list only when there is nothing to show yet, so a reload keeps
        // the existing songs on screen. If loading ends with no songs, the empty note appears
        // instead.
        if (state.isLoading && songs.isEmpty()) {
            item {
                Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) {
                    AppLoader(Modifier.size(26.dp), MaterialTheme.colorScheme.primary, 2.dp)
                }
            }
        } else if (songs.isEmpty()) {
            item {
                Text(
                    "Nothing here yet. Songs you publish show up here.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                )
            }
        }
        // Keyed by song id, so rows keep their identity when the sort changes. The ids must be
        // unique, because the lazy list rejects duplicate keys.
        items(songs.size, key = { songs[it].id }) { songItem(this, it) }
    }

    // A non-null holder is what opens the dialog. Clearing it before onDelete closes the dialog
    // whatever the callback does.
    confirmingDelete.value?.let { song ->
        AlertDialog(
            onDismissRequest = { confirmingDelete.value = null },
            title = { Text("Delete \"${song.title}\"?") },
            text = {
                Text(
                    "The track, its artwork and everything on it -- plays, likes " +
                        "and comments -- go for good. This cannot be undone.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    confirmingDelete.value = null
                    onDelete(song)
                }) { Text("Delete", color = MaterialTheme.colorScheme.primary) }
            },
            dismissButton = {
                TextButton(onClick = { confirmingDelete.value = null }) {
                    Text("Keep it", color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            },
        )
    }
}

/** One song of the catalogue: a tap plays it; edit and delete sit at its end. */
@Composable
internal fun CatalogueCard(
    song: Song,
    artworkUrl: String?,
    isPlaying: Boolean,
    nowPlaying: Boolean,
    onPlay: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A tap anywhere on the row plays the song. The edit and delete buttons take their own clicks,
    // so they do not start playback.
    Row(
        modifier.fillMaxWidth().clickable(onClick = onPlay).padding(horizontal = 16.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Artwork(artworkUrl, 52.dp)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            // isPlaying only tints the title; nowPlaying separately decides whether the playing
            // bars show.
            Text(
                song.title,
                color = if (isPlaying) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onBackground,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                "${formatPlayCount(song.playCount)} plays",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        if (nowPlaying) PlayingBars(MaterialTheme.colorScheme.primary)
        IconButton(onClick = onEdit) {
            Icon(Icons.Filled.Edit, contentDescription = "Edit ${song.title}", tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        IconButton(onClick = onDelete) {
            TrashIcon(MaterialTheme.colorScheme.onSurfaceVariant, Modifier.size(20.dp), "Delete ${song.title}")
        }
    }
}
