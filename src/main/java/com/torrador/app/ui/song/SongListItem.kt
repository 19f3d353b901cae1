/*
 * Renders one song as a stateless row: whether the song is current, playing or liked all comes
 * from the caller, and every tap is reported back through the callbacks. The caller must change
 * those flags for the row to change. The play count comes either from the caller's weekly figure
 * or from livePlayCount.
 */
package com.torrador.app.ui.song

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.torrador.app.playback.livePlayCount
import com.torrador.app.song.SongWithArtist
import com.torrador.app.ui.components.Artwork
import com.torrador.app.ui.components.LikeHeart
import com.torrador.app.ui.components.PauseIcon
import com.torrador.app.ui.components.SongStats

/**
 * A full-width song row: artwork, title, credit line and stats in the middle,
 * a like button and an optional menu button at the trailing edge. Clicking the
 * row plays the song.
 *
 * The stats line shows [weeklyPlays] labelled "this week" when given; when null
 * it falls back to the live total play count.
 */
@Composable
fun SongListItem(
    song: SongWithArtist,
    artworkUrlFor: (String) -> String,
    isCurrent: Boolean,
    isPlaying: Boolean,
    isLiked: Boolean,
    onPlay: () -> Unit,
    onToggleLike: () -> Unit,
    modifier: Modifier = Modifier,
    onOpenCredits: (() -> Unit)? = null,
    onOpenMenu: (() -> Unit)? = null,
    weeklyPlays: Long? = null,
) {
    // The clickable comes before the padding, so taps on the padded edges also start playback.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onPlay)
            .padding(start = 16.dp, top = 6.dp, end = 4.dp, bottom = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(contentAlignment = Alignment.Center) {
            // artworkUrlFor runs only when the song has an artworkPath; otherwise Artwork receives
            // null.
            Artwork(song.artworkPath?.let(artworkUrlFor), 52.dp)
            // Current-track overlay: a pause icon while playing, a play arrow otherwise.
            if (isCurrent) {
                // Drawn after the artwork in the same centred Box, so the translucent 52dp square
                // sits on top of it, clipped to 8dp corners.
                Box(
                    modifier = Modifier
                        .size(52.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color.Black.copy(alpha = 0.45f)),
                    contentAlignment = Alignment.Center,
                ) {
                    // isPlaying is read only inside the isCurrent branch, so it has no effect on
                    // rows that are not current.
                    if (isPlaying) {
                        PauseIcon(tint = MaterialTheme.colorScheme.onBackground, modifier = Modifier.size(16.dp))
                    } else {
                        Icon(
                            Icons.Filled.PlayArrow,
                            contentDescription = null,
                            modifier = Modifier.size(22.dp),
                            tint = MaterialTheme.colorScheme.onBackground,
                        )
                    }
                }
            }
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column the width left after the artwork, the spacer and the
        // trailing buttons, so long titles and credits are ellipsized instead of pushing the
        // buttons off the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = song.title,
                color = if (isCurrent) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onBackground,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.titleSmall,
            )
            // When onOpenCredits is null, the credit text has no click handler, so a tap on it
            // reaches the row and plays the song; when it is set, the text consumes the tap and
            // playback does not start.
            if (song.artist != null) {
                // The credit line opens the song's credits where the caller offers them.
                Text(
                    text = song.creditLine,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = if (onOpenCredits != null) Modifier.clickable(onClick = onOpenCredits) else Modifier,
                )
            }
            // Any non-null weeklyPlays wins, even 0, which shows as 0 plays "this week"; only null
            // falls back to livePlayCount(song.id, song.playCount), which gets no suffix.
            SongStats(
                playCount = weeklyPlays ?: livePlayCount(song.id, song.playCount),
                durationMs = song.durationMs,
                modifier = Modifier.padding(top = 2.dp),
                playsSuffix = if (weeklyPlays != null) "this week" else null,
            )
        }
        // The IconButton consumes its own tap, so toggling the like never also triggers onPlay;
        // the content description names the action a tap would take.
        IconButton(onClick = onToggleLike) {
            LikeHeart(
                isLiked = isLiked,
                contentDescription = if (isLiked) "Unlike" else "Like",
                modifier = Modifier.size(20.dp),
            )
        }
        // Optional track menu button.
        if (onOpenMenu != null) {
            // With no menu callback, the button is left out entirely, and the like button becomes
            // the row's last element.
            IconButton(onClick = onOpenMenu) {
                Icon(
                    Icons.Filled.MoreVert,
                    contentDescription = "More",
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
