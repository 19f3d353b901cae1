/*
 * Renders one row of the weekly top chart for a list index. It looks up the song and reads its
 * previous rank and weekly plays from maps keyed by song id.
 */
package com.torrador.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.torrador.app.song.SongWithArtist

class TopChartsItemContent(
    private val items: List<SongWithArtist>,
    private val previousRanks: Map<String, Int>,
    private val weeklyPlays: Map<String, Long>,
    private val artworkUrlFor: (String?) -> String?,
    private val playingSongId: String?,
    private val isPlaying: Boolean,
    private val onPlay: (SongWithArtist) -> Unit,
    private val onOpenMenu: (SongWithArtist) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val song = items[index]
        // Rank is one-based, so index 0 is shown as rank 1.
        val rank = index + 1
        val prevRank = previousRanks[song.id]
        // Songs missing from weeklyPlays show zero plays.
        val weekly = weeklyPlays[song.id] ?: 0L
        // Remembering per song keeps the row's callbacks stable across recompositions.
        val onPlaySong = remember(onPlay, song) { { onPlay(song) } }
        val onOpenSongMenu = remember(onOpenMenu, song) { { onOpenMenu(song) } }
        WeeklyChartRow(
            rank = rank,
            song = song,
            previousRank = prevRank,
            weekly = weekly,
            artworkUrl = artworkUrlFor,
            isCurrent = song.id == playingSongId,
            isPlaying = song.id == playingSongId && isPlaying,
            onPlay = onPlaySong,
            onOpenMenu = onOpenSongMenu,
        )
    }
}
