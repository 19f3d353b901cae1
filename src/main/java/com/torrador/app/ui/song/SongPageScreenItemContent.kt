/*
 * Draws one song row from its index: it reads the song at that position, checks whether it matches
 * the playing song id and whether its id is in the liked set, and passes these to SongListItem.
 * Each callback is bound to this row's song, so SongListItem's handlers take no arguments.
 */
package com.torrador.app.ui.song

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.torrador.app.song.SongPageUiState
import com.torrador.app.song.SongWithArtist

class SongPageScreenItemContent(
    private val items: List<SongWithArtist>,
    private val playingSongId: String?,
    private val isPlaying: Boolean,
    private val state: SongPageUiState,
    private val artworkUrlFor: (SongWithArtist) -> String?,
    private val onPlayMore: (SongWithArtist) -> Unit,
    private val onToggleLike: (String) -> Unit,
    private val onOpenCredits: (SongWithArtist) -> Unit,
    private val onOpenMenu: (SongWithArtist) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val song = items[index]
        val isCurrent = song.id == playingSongId
        val isLiked = state.likedSongIds.contains(song.id)

        SongListItem(
            song = song,
            artworkUrlFor = artworkUrlFor,
            isCurrent = isCurrent,
            isPlaying = isCurrent && isPlaying,
            isLiked = isLiked,
            onClick = { onPlayMore(song) },
            onToggleLike = { onToggleLike(song.id) },
            onOpenCredits = { onOpenCredits(song) },
            onOpenMenu = { onOpenMenu(song) }
        )
    }
}
