/*
 * Looks up the song at a list index and works out its artwork URL and playing flags. It passes
 * these to CatalogueCard with click actions that call back with that song. Delete only stores the
 * song in the shared confirmingDelete state, which others read to confirm.
 */
package com.torrador.app.ui.song

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.torrador.app.song.Song

// Renders one song row of the list as a CatalogueCard, with per-row actions remembered
// against the song they act on.
internal class SongItemContent(
    private val items: List<Song>,
    private val artworkUrlFor: (String) -> String?,
    private val playingSongId: String?,
    private val isPlaying: Boolean,
    private val onPlay: (Song) -> Unit,
    private val onEdit: (Song) -> Unit,
    private val confirmingDelete: MutableState<Song?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val song = items[i]
        // artworkUrlFor is called only when artworkPath is non-null; otherwise artwork stays null.
        val artwork = song.artworkPath?.let(artworkUrlFor)
        val isCurrent = song.id == playingSongId
        // A paused current song gives isCurrent true but showPlaying false, since showPlaying also
        // needs isPlaying.
        val showPlaying = song.id == playingSongId && isPlaying
        // Keying on the callback as well as the song rebuilds the action when a new onPlay lambda
        // arrives.
        val onPlayAction = remember(onPlay, song) { SongPlayAction(onPlay, song) }
        val onEditAction = remember(onEdit, song) { SongEditAction(onEdit, song) }
        val onDeleteAction =
            remember(song) { SongDeleteRequest(song, confirmingDelete) }
        CatalogueCard(
            song = song,
            artworkUrl = artwork,
            isPlaying = isCurrent,
            nowPlaying = showPlaying,
            onPlay = onPlayAction,
            onEdit = onEditAction,
            onDelete = onDeleteAction,
            modifier = with(scope) { Modifier.animateItem() },
        )
    }
}
