/*
 * Lays out the user's playlists as a two-column grid inside a lazy column, led by a New playlist
 * tile, with a name dialog for creating one. The list is paired into rows up front and rowContent
 * draws each row by index; the creating flag is shared with it, and the dialog opens whenever that
 * flag is true. The dialog keeps the typed name only while it is open, and confirming closes it
 * before calling onCreate with the trimmed name.
 */
package com.torrador.app.ui.library

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.torrador.app.playlist.Playlist

/**
 * The user's playlists as a two-column grid, led by a New playlist tile that names and creates
 * one through [onCreate].
 */
@Composable
fun PlaylistsScreen(
    playlists: List<Playlist>,
    coverUrlFor: (Playlist) -> String?,
    onOpenPlaylist: (Playlist) -> Unit,
    onCreate: (String) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A State object rather than a delegated var, so it can be handed to rowContent.
    val creating = remember { mutableStateOf(false) }
    // A null entry stands for the New playlist tile, which always comes first.
    val rows = (listOf<Playlist?>(null) + playlists).chunked(2)
    val rowContent = PlaylistsScreenItemContent(rows, coverUrlFor, onOpenPlaylist, creating)

    LazyColumn(modifier.fillMaxSize()) {
        item {
            Row(
                Modifier.fillMaxWidth().padding(start = 4.dp, end = 16.dp, top = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack, content = ComposableSingletonsPlaylistsScreen.backIcon)
                Text(
                    "Playlists",
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        // A row's key joins its entries' ids, with "new" for the leading tile, so the first row of
        // [null, A] is keyed by "new" and A's id; keys stay unique as long as playlist ids do, and
        // a row's key changes when its pair changes.
        items(rows.size, key = { index -> rows[index].joinToString { it?.id ?: "new" } }) { index ->
            with(rowContent) { invoke(index) }
        }
        // The hint comes below the first row, which still holds the New tile.
        if (playlists.isEmpty()) item(content = ComposableSingletonsPlaylistsScreen.emptyHint)
        item(content = ComposableSingletonsPlaylistsScreen.bottomSpacer)
    }

    if (creating.value) {
        // Remembered inside the if, so the name is dropped when the dialog closes and every
        // opening starts blank.
        var name by remember { mutableStateOf("") }
        // Create is enabled only for a non-blank name; it closes the dialog first and then passes
        // the trimmed name, so "  Mix " becomes "Mix".
        AlertDialog(
            onDismissRequest = { creating.value = false },
            title = ComposableSingletonsPlaylistsScreen.newPlaylistTitle,
            text = {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    placeholder = ComposableSingletonsPlaylistsScreen.namePlaceholder,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        creating.value = false
                        onCreate(name.trim())
                    },
                    enabled = name.isNotBlank(),
                    content = ComposableSingletonsPlaylistsScreen.createLabel,
                )
            },
            dismissButton = {
                TextButton(onClick = { creating.value = false }, content = ComposableSingletonsPlaylistsScreen.cancelLabel)
            },
        )
    }
}

/** A playlist in the grid: its square cover and title. */
@Composable
internal fun PlaylistTile(
    playlist: Playlist,
    coverUrlFor: (Playlist) -> String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The cover and title together form one click target.
    Column(modifier.clickable(onClick = onClick)) {
        // aspectRatio(1f) makes the cover as tall as the tile is wide; the surfaceVariant
        // background shows when coverUrlFor gives null and while the image loads.
        Box(
            Modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(10.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
        ) {
            // A null URL skips the image and leaves the plain square.
            coverUrlFor(playlist)?.let {
                AsyncImage(model = it, contentDescription = null, modifier = Modifier.fillMaxSize())
            }
        }
        Spacer(Modifier.height(6.dp))
        // A long title stays on one line and ends in an ellipsis.
        Text(
            playlist.title,
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.titleSmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** The grid's first tile, which starts a new playlist. */
@Composable
internal fun NewPlaylistTile(onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Built like PlaylistTile so the two line up in a row, with an add icon in place of a cover.
    Column(modifier.clickable(onClick = onClick)) {
        Box(
            Modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(10.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Filled.Add, contentDescription = null, Modifier.size(32.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Spacer(Modifier.height(6.dp))
        Text("New playlist", color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.titleSmall)
    }
}
