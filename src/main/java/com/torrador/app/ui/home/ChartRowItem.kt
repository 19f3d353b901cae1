/*
 * Renders one chart entry of a lazy list by index, joining the song with the weekly lookups in the
 * shared browse state and with the current playback ids. The host is expected to call it with each
 * index in 0 until items.size.
 */
package com.torrador.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.torrador.app.browse.BrowseUiState
import com.torrador.app.song.SongWithArtist

/**
 * The weekly chart shelf: one item per chart row, indexed so each row knows its rank.
 */
internal class ChartRowItem(
    private val items: List<SongWithArtist>,
    private val state: BrowseUiState,
    private val artworkUrlFor: (String?) -> String?,
    private val playingSongId: String?,
    private val isPlaying: Boolean,
    private val onPlay: (SongWithArtist) -> Unit,
    private val onToggleLike: (SongWithArtist) -> Unit,
    private val onAddToPlaylist: (SongWithArtist) -> Unit,
    private val onOpenMenu: (SongWithArtist) -> Unit,
    private val onOpenCredits: (SongWithArtist) -> Unit,
) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        val track = items[index]
        // Ranks start at one, so index 0 becomes rank 1 and index 9 becomes rank 10.
        val rank = index + 1
        // A song with no weekly count shows 0 plays, and a song with no previous rank keeps null.
        val plays = state.weeklyPlayCounts[track.id] ?: 0L
        val previousRank = state.weeklyPreviousRanks[track.id]
        val isCurrent = track.id == playingSongId
        // Each callback is bound to its track and remembered, so recomposition reuses the lambda
        // until the callback or the track changes; the playing state shows only when this is the
        // current song and playback is active.
        ChartRow(rank = rank, song = track, plays = plays, previousRank = previousRank, artworkUrlFor = artworkUrlFor, isCurrent = isCurrent, isCurrentlyPlaying = isCurrent && isPlaying, isLiked = track.id in state.likedSongIds, onPlay = remember(onPlay, track) { { onPlay(track) } }, onToggleLike = remember(onToggleLike, track) { { onToggleLike(track) } }, onAddToPlaylist = remember(onAddToPlaylist, track) { { onAddToPlaylist(track) } }, onOpenMenu = remember(onOpenMenu, track) { { onOpenMenu(track) } }, onOpenCredits = remember(onOpenCredits, track) { { onOpenCredits(track) } })
    }
}
