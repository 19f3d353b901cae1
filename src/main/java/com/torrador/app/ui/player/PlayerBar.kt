/*
 * Draws a compact now-playing panel from track details and a PlaybackState, and passes taps only
 * through its callback parameters. Position and duration are clamped first, then shared by the
 * timing text and the progress line. The artwork colour is animated and blended toward the surface
 * variant, and its luminance picks a light or dark foreground for every text and icon. formatTime
 * turns the clamped milliseconds into minutes and seconds for the secondary line.
 */
package com.torrador.app.ui.player

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.torrador.app.data.playback.PlaybackState
import com.torrador.app.ui.components.FollowArtistIcon
import com.torrador.app.ui.components.LikeHeart
import com.torrador.app.ui.components.PauseIcon
import com.torrador.app.ui.components.rememberArtworkColor

/**
 * Persistent mini player. The whole bar tints to the current artwork, and a
 * thin progress line at its foot tracks playback. Tapping the bar, or
 * swiping up on it, opens the full Player. The progress is handed to the
 * indicator as a lambda.
 */
@Composable
fun PlayerBar(
    title: String,
    subtitle: String?,
    artworkUrl: String?,
    isLiked: Boolean,
    isFollowingArtist: Boolean,
    canFollowArtist: Boolean,
    state: PlaybackState,
    onExpand: () -> Unit,
    onTogglePlayPause: () -> Unit,
    onToggleLike: () -> Unit,
    onToggleFollow: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A negative duration becomes zero, so the progress fraction takes its zero branch instead of
    // dividing by a negative value.
    val durationMs = state.durationMs.coerceAtLeast(0L)
    // Keeps position within 0..duration, so the progress fraction stays between 0 and 1. For
    // example, 130000 against a duration of 120000 becomes 120000, a full line, and with zero
    // duration position is 0.
    val positionMs = state.positionMs.coerceIn(0L, durationMs.coerceAtLeast(0L))

    // The artwork colour is softened toward the neutral surface variant.
    val neutral = MaterialTheme.colorScheme.surfaceVariant
    // When the artwork URL changes, the target colour changes and the tint eases to it over 500 ms
    // instead of jumping.
    val animated by animateColorAsState(
        targetValue = rememberArtworkColor(artworkUrl, neutral),
        animationSpec = tween(durationMillis = 500),
        label = "playerBarTint",
    )
    // A fraction of 0.55 places the result 55% of the way toward neutral, so the artwork
    // contributes 45% of the final tint.
    val tint = lerp(animated, neutral, 0.55f)

    // Tints darker than 0.45 luminance get white content, and lighter ones get near-black, keeping
    // text readable on either.
    val onTint = if (tint.luminance() < 0.45f) Color.White else Color(0xFF141212)
    // A rounded panel filled with the tint and edged by a faint white hairline.
    val shape = RoundedCornerShape(14.dp)
    // Any upward drag step past 8px opens the full player.
    val dragDetector = remember(onExpand) {
        // Rebuilt only when onExpand changes, so a new callback is not lost and an unchanged one
        // does not recreate the handler.
        PointerInputEventHandler {
            // dragAmount is the vertical change of one drag event in pixels, and negative means
            // upward. Each qualifying event calls onExpand, so one long swipe can trigger it on
            // several steps.
            detectVerticalDragGestures { _, dragAmount ->
                if (dragAmount < -8f) {
                    onExpand()
                }
            }
        }
    }

    // Order matters here: padding comes before clip so the outer margin stays untinted, and clip
    // comes before background and clickable so both the fill and the ripple follow the rounded
    // corners.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 10.dp, end = 10.dp, bottom = 5.dp)
            .clip(shape)
            .background(tint)
            .border(1.dp, Color.White.copy(alpha = 0.06f), shape)
            .clickable(onClick = onExpand)
            .pointerInput(Unit, dragDetector),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 7.dp, top = 6.dp, end = 4.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The surface-coloured 38 dp slot acts as a placeholder while the image loads or when
            // there is no artwork.
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(MaterialTheme.colorScheme.surface),
                contentAlignment = Alignment.TopStart,
            ) {
                // With no URL, no image request is made and only the placeholder shows.
                if (artworkUrl != null) {
                    AsyncImage(
                        model = artworkUrl,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                }
            }
            Spacer(Modifier.width(10.dp))
            // Weight gives the text the width left after the fixed-size buttons, so long titles
            // ellipsize instead of pushing the buttons off.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleSmall,
                    color = onTint,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                val showTiming = subtitle == null
                // Buffering overrides everything, and timing appears only without a subtitle. For
                // example, with a null subtitle, position 75000 and duration 200000, the line
                // reads "1:15 / 3:20".
                val secondary = when {
                    state.isBuffering -> "Loading…"
                    showTiming -> "${formatTime(positionMs)} / ${formatTime(durationMs)}"
                    else -> subtitle
                }
                Text(
                    text = secondary,
                    style = MaterialTheme.typography.bodySmall,
                    color = onTint.copy(alpha = 0.7f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // With canFollowArtist false the button is left out entirely, and the like and play
            // buttons move left.
            if (canFollowArtist) {
                IconButton(
                    onClick = onToggleFollow,
                    modifier = Modifier.size(40.dp),
                ) {
                    // While following, the icon uses the primary colour so the state stands out
                    // from the foreground colour.
                    FollowArtistIcon(
                        tint = if (isFollowingArtist) MaterialTheme.colorScheme.primary else onTint,
                        isFollowing = isFollowingArtist,
                        modifier = Modifier.size(20.dp),
                        contentDescription = if (isFollowingArtist) "Unfollow artist" else "Follow artist",
                    )
                }
            }
            IconButton(onClick = onToggleLike, modifier = Modifier.size(40.dp)) {
                LikeHeart(
                    isLiked = isLiked,
                    contentDescription = if (isLiked) "Unlike" else "Like",
                    modifier = Modifier.size(20.dp),
                    tint = onTint,
                )
            }
            IconButton(onClick = onTogglePlayPause, modifier = Modifier.size(40.dp)) {
                // The pause glyph is drawn at 16 dp and the play icon at 24 dp, both inside the
                // same 40 dp button.
                if (state.showsPause) {
                    PauseIcon(tint = onTint, modifier = Modifier.size(16.dp))
                } else {
                    Icon(Icons.Filled.PlayArrow, contentDescription = "Play", modifier = Modifier.size(24.dp), tint = onTint)
                }
            }
        }
        // A thin line padded in from the panel's side edges, in the text
        // colour over a faint track of the same colour, with no stop indicator.
        val progressFraction = { if (durationMs > 0) positionMs.toFloat() / durationMs else 0f }
        // The lambda reads the clamped values captured above. For example, 30000 of 120000 gives
        // 0.25, and zero duration gives 0.
        LinearProgressIndicator(
            progress = progressFraction,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp)
                .height(2.dp),
            color = onTint,
            trackColor = onTint.copy(alpha = 0.2f),
            gapSize = 0.dp,
            drawStopIndicator = {},
        )
    }
}

/**
 * Integer division drops partial seconds, so 59999 ms shows as "0:59". Minutes are never folded
 * into hours, so 3725000 ms shows as "62:05".
 */
private fun formatTime(ms: Long): String {
    // Clamping keeps a negative input at "0:00" rather than printing a minus sign.
    val totalSeconds = (ms / 1000).coerceAtLeast(0)
    val m = totalSeconds / 60
    val s = totalSeconds % 60
    return "%d:%02d".format(m, s)
}
