package com.torrador.app.ui.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrador.app.song.SongWithArtist
import com.torrador.app.ui.components.RankMove
import com.torrador.app.ui.components.medalColor
import com.torrador.app.ui.song.SongListItem
import com.torrador.app.ui.theme.rememberDisplayFamily

private class TopChartsItemContent(
    private val items: List<SongWithArtist>,
    private val playingSongId: String?,
    private val isPlaying: Boolean,
    private val likedSongIds: Set<String>,
    private val weeklyPlays: Map<String, Long>,
    private val artworkUrlFor: (SongWithArtist) -> String?,
    private val onPlay: (SongWithArtist) -> Unit,
    private val onToggleLike: (SongWithArtist) -> Unit,
    private val onOpenCredits: (SongWithArtist) -> Unit,
    private val onOpenMenu: (SongWithArtist) -> Unit,
    private val previousRanks: Map<String, Int>
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override operator fun invoke(scope: LazyItemScope, i: Int) {
        // The index must be within items, or this throws.
        val song = this.items[i]
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(
                modifier = Modifier.padding(start = 14.dp).width(30.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Rank is one-based and follows list order, so index 0 is rank 1; the first three
                // ranks (i < 3) get the larger 18sp size.
                val rank = i + 1
                Text(
                    rank.toString(),
                    color = medalColor(rank) ?: MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = if (i < 3) 18.sp else 16.sp,
                    fontWeight = FontWeight.Black,
                    fontFamily = rememberDisplayFamily(),
                    textAlign = TextAlign.Center,
                    maxLines = 1
                )
                // A missing previous rank gives null, as for a song new to the chart; the release
                // date falls back to createdAt when releaseAt is null.
                RankMove(rank, previousRanks[song.id], releasedAt = song.releaseAt ?: song.createdAt)
            }
            SongListItem(
                song = song,
                artworkUrlFor = artworkUrlFor,
                isCurrent = song.id == playingSongId,
                isPlaying = song.id == playingSongId && isPlaying,
                isLiked = song.id in likedSongIds,
                onPlay = { onPlay(song) },
                onToggleLike = { onToggleLike(song) },
                modifier = Modifier.weight(1f),
                onOpenCredits = { onOpenCredits(song) },
                onOpenMenu = { onOpenMenu(song) },
                weeklyPlayCount = this.weeklyPlays[song.id] ?: 0L
            )
        }
    }
}
