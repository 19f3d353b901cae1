/*
 * Builds the per-index content lambda for a weekly chart list, drawing each song as a chart row
 * with its rank, plays, previous rank and liked state.
 */
package com.torrador.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.torrador.app.browse.BrowseUiState
import com.torrador.app.song.SongWithArtist

/**
 * Rank is index plus one, so index 0 shows rank 1. A song absent from the weekly play counts shows
 * 0 plays, and an absent previous rank stays null. A row shows as playing only when it is the
 * current song and isPlaying is true.
 */
fun HomeTabChartItem(
    items: List<SongWithArtist>,
    state: BrowseUiState,
    artworkUrlFor: (String) -> String?,
    playingSongId: String,
    isPlaying: Boolean,
    onPlay: (SongWithArtist) -> Unit,
    onToggleLike: (SongWithArtist) -> Unit,
    onAddToPlaylist: (SongWithArtist) -> Unit,
    onOpenMenu: (SongWithArtist?) -> Unit,
    onOpenCredits: (SongWithArtist) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val song = items[index]
    val rank = index + 1
    val plays = state.weeklyPlayCounts[song.id] ?: 0L
    val prevRank = state.weeklyPreviousRanks[song.id]

    ChartRow(
        rank = rank,
        song = song,
        plays = plays,
        previousRank = prevRank,
        artworkUrlFor = artworkUrlFor,
        isCurrent = song.id == playingSongId,
        isPlaying = song.id == playingSongId && isPlaying,
        isFavorite = state.likedSongIds.contains(song.id),
        onPlay = { onPlay(song) },
        onToggleLike = { onToggleLike(song) },
        onAddToPlaylist = { onAddToPlaylist(song) },
        onOpenMenu = { onOpenMenu(song) },
        onOpenCredits = { onOpenCredits(song) },
    )
}
