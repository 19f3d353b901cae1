/*
 * Small shared pieces for the library screens: icon getters, a tinted icon, the grid/list toggle,
 * empty-state text and the row used in the listening-history preview. Each one is a thin wrapper
 * that fixes colours, padding or text and forwards taps to the caller's callbacks.
 */
package com.torrador.app.ui.library

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Album
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.torrador.app.library.LibraryUiState
import com.torrador.app.song.SongWithArtist
import com.torrador.app.ui.song.SongListItem

/** Icons of the library screens. */
internal object AppIcons {
    /**
     * A getter, so the icon is read from Icons on every access rather than stored.
     */
    val Back: ImageVector get() = Icons.AutoMirrored.Filled.ArrowBack
}

/**
 * Tints with onBackground so the icon matches text drawn on the screen background.
 */
@Composable
internal fun AppIcon(icon: ImageVector, contentDescription: String?) =
    Icon(icon, contentDescription, tint = MaterialTheme.colorScheme.onBackground)

/** The grid/list toggle: shows the layout a tap switches to. */
@Composable
internal fun LayoutSwitch(isGrid: Boolean, onToggle: () -> Unit) {
    IconButton(onClick = onToggle) {
        // Keyed on isGrid: each change of the flag plays the transition, and layoutToggleIcon
        // receives the new value to draw.
        AnimatedContent(targetState = isGrid, label = "layout", content = layoutToggleIcon)
    }
}

@Composable
internal fun AlbumsEmptyState() = EmptyState("Albums you save show up here.")

// Icons of the library header and category cards.
internal val LucidePlus: ImageVector get() = Icons.Filled.Add
/**
 * Plain getters that map these names onto Material icons.
 */
internal val LucideSettings: ImageVector get() = Icons.Filled.Settings
internal val LucideListMusic: ImageVector get() = Icons.AutoMirrored.Filled.QueueMusic
internal val LucideAlbum: ImageVector get() = Icons.Filled.Album
internal val LucideUsers: ImageVector get() = Icons.Filled.Group

/** The liked-songs card's tile: a heart in the primary colour. */
@Composable
internal fun LikedArtwork() = ComposableSingletonsLibraryTab.favoriteIcon()

/** A muted line standing for an empty section. */
@Composable
internal fun EmptyState(text: String) {
    // onSurfaceVariant keeps the line visually below the section content around it.
    Text(
        text,
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/** One song of the listening-history preview. */
@Composable
internal fun HistoryItem(
    song: SongWithArtist,
    state: LibraryUiState,
    artworkUrlFor: (String?) -> String?,
    playingSongId: String?,
    isPlaying: Boolean,
    onToggleLike: (String) -> Unit,
    onPlaySong: (SongWithArtist) -> Unit,
    onOpenSongMenu: (SongWithArtist) -> Unit,
) {
    // A row is current when its id matches playingSongId, and playing only when isPlaying is also
    // true, so a paused current song is highlighted without the playing style; orEmpty keeps the
    // artwork lambda's result non-null when no URL is found.
    SongListItem(
        song = song,
        artworkUrlFor = { artworkUrlFor(it).orEmpty() },
        isCurrent = song.id == playingSongId,
        isPlaying = song.id == playingSongId && isPlaying,
        isLiked = song.id in state.likedSongIds,
        onPlay = { onPlaySong(song) },
        onToggleLike = { onToggleLike(song.id) },
        onOpenMenu = { onOpenSongMenu(song) },
    )
}
