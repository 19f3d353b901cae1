package com.torrador.app.ui.song

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.torrador.app.playlist.PlaylistSummary
import com.torrador.app.song.SongMenuUiState
import com.torrador.app.ui.components.AppLoader
import com.torrador.app.ui.components.AppSearchField
import com.torrador.app.ui.components.Artwork
import com.torrador.app.ui.theme.AppShapes

/**
 * The playlist picker inside the song menu: a search field, the user's playlists with a check
 * each (checked = holds the song once saved), "Show all", a new playlist named in place, and the
 * save button whose label [SongMenuUiState.saveLabel] gives.
 */
@Composable
fun AddToPlaylistSheet(
    state: SongMenuUiState,
    artworkUrlFor: (String) -> String,
    onQueryChange: (String) -> Unit,
    onToggleSelection: (PlaylistSummary) -> Unit,
    onToggleShowAll: () -> Unit,
    onStartNewPlaylist: () -> Unit,
    onNewTitleChange: (String) -> Unit,
    onCreatePlaylist: () -> Unit,
    onConfirm: () -> Unit,
    onBack: () -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(bottom = 24.dp)) {
        Row(Modifier.padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = MaterialTheme.colorScheme.onBackground)
            }
            Text(
                "Your playlists",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onBackground,
            )
        }
        AppSearchField(
            query = state.playlistQuery,
            onQueryChange = onQueryChange,
            placeholder = "Search your playlists",
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
        )
        if (state.isNamingPlaylist) {
            Row(Modifier.padding(horizontal = 20.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = state.newPlaylistTitle,
                    onValueChange = onNewTitleChange,
                    placeholder = { Text("Playlist name") },
                    singleLine = true,
                    modifier = Modifier.weight(1f),
                )
                TextButton(onClick = onCreatePlaylist, enabled = state.newPlaylistTitle.isNotBlank()) { Text("Create") }
            }
        } else {
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onStartNewPlaylist)
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Filled.Add, null, tint = MaterialTheme.colorScheme.onBackground)
                Spacer(Modifier.width(14.dp))
                Text("New playlist", style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onBackground)
            }
        }
        state.errorMessage?.let { message ->
            Text(
                message,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 6.dp),
            )
        }
        if (state.isLoadingPlaylists) {
            Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { AppLoader() }
        } else {
            LazyColumn(Modifier.heightIn(max = 360.dp)) {
                items(state.visiblePlaylists, key = { it.id }) { playlist ->
                    PlaylistRow(
                        playlist,
                        state.isMarked(playlist),
                        { summary -> summary.artworkPath?.let(artworkUrlFor) },
                        { onToggleSelection(playlist) },
                    )
                }
            }
            if (state.hasMoreThanRecents) {
                TextButton(onClick = onToggleShowAll, modifier = Modifier.padding(horizontal = 12.dp)) {
                    Text(if (state.showAllPlaylists) "Show fewer" else "Show all")
                }
            }
        }
        Button(
            onClick = onConfirm,
            enabled = state.canSave,
            shape = AppShapes.button,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
        ) { Text(state.saveLabel) }
    }
}

/** One playlist in the picker: cover, title and song count, and its check. */
@Composable
internal fun PlaylistRow(
    playlist: PlaylistSummary,
    checked: Boolean,
    artworkUrlFor: (PlaylistSummary) -> String?,
    onClick: () -> Unit,
) {
    // Rows that hold the song but may not drop it stay checked and can't be toggled.
    val enabled = !playlist.containsSong || playlist.canRemoveSong
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Artwork(artworkUrlFor(playlist), 44.dp)
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            Text(
                playlist.title,
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onBackground,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(playlist.countLabel, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Checkbox(checked = checked, onCheckedChange = { onClick() }, enabled = enabled)
    }
}
