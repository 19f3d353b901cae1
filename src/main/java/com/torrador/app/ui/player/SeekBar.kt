/*
 * Draws a horizontal seek bar with a played segment and a round thumb, and turns taps and
 * horizontal drags into seek fractions from 0 to 1. The shown position comes first from a live
 * drag fraction, then from a pending seek target, and only then from the animated reported
 * progress. After a tap or a drag end, the target is held until the reported progress comes close
 * to it or a timeout passes, so the bar does not snap back to the old position while playback
 * catches up.
 */
package com.torrador.app.ui.player

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.math.abs

/**
 * Progress counts as having reached the target within this distance, e.g. a target of 0.50 is met
 * by 0.485 but not by 0.47.
 */
private const val SEEK_TOLERANCE = 0.02f
private const val SEEK_SETTLE_MS = 1200L

@Composable
fun PlaybackSeekBar(
    progress: Float,
    playedColor: Color,
    remainingColor: Color,
    onSeekFraction: (Float) -> Unit,
    modifier: Modifier = Modifier,
    isPlaying: Boolean = true,
    trackHeight: Dp = 4.dp,
) {
    // Non-null only while a drag is in progress, holding the fraction under the finger.
    var dragFraction by remember { mutableStateOf<Float?>(null) }
    val isDragging = dragFraction != null
    // Set by a tap or a drag end and cleared by the effect below, never by the caller.
    var pendingSeek by remember { mutableStateOf<Float?>(null) }
    // The effect's snapshotFlow reads this state, so it sees each new progress value without
    // restarting.
    val latestProgress by rememberUpdatedState(progress)
    // The gestures below outlive recompositions, so they call the newest callback through this.
    val latestOnSeekFraction by rememberUpdatedState(onSeekFraction)

    // Hold the seek target until the reported progress reaches it or the timeout passes.
    LaunchedEffect(pendingSeek) {
        val target = pendingSeek ?: return@LaunchedEffect
        // A new pendingSeek cancels and restarts this effect; on timeout the target is still
        // cleared, so the bar falls back to the reported progress.
        withTimeoutOrNull(SEEK_SETTLE_MS) {
            snapshotFlow { latestProgress }
                .first { abs(it - target) < SEEK_TOLERANCE }
        }
        pendingSeek = null
    }

    // Animates over 220 ms while playing; while dragging or paused the duration is 0, so the bar
    // jumps straight to the new value.
    val seekProgress by animateFloatAsState(
        targetValue = progress.coerceIn(0f, 1f),
        animationSpec = tween(
            durationMillis = if (isPlaying && !isDragging) 220 else 0,
            easing = LinearEasing
        ),
        label = "seekProgress"
    )
    // E.g. a drag at 0.3 shows 0.3 whatever the progress, and after release 0.3 stays until
    // progress arrives or the timeout passes.
    val displayed = (dragFraction ?: pendingSeek ?: seekProgress).coerceIn(0f, 1f)
    val thumbSize by animateDpAsState(
        targetValue = if (isDragging) 9.dp else 6.dp,
        animationSpec = tween(140),
        label = "seekThumb"
    )

    Canvas(
        modifier = modifier
            .pointerInput(Unit) {
                detectTapGestures { offset ->
                    val fraction = (offset.x / size.width).coerceIn(0f, 1f)
                    pendingSeek = fraction
                    latestOnSeekFraction(fraction)
                }
            }
            .pointerInput(Unit) {
                // Only the drag end seeks; a cancelled drag drops its fraction without calling
                // onSeekFraction.
                detectHorizontalDragGestures(
                    onDragStart = { offset ->
                        dragFraction = (offset.x / size.width).coerceIn(0f, 1f)
                    },
                    onDragEnd = {
                        dragFraction?.let { fraction ->
                            pendingSeek = fraction
                            latestOnSeekFraction(fraction)
                        }
                        dragFraction = null
                    },
                    onDragCancel = { dragFraction = null },
                    onHorizontalDrag = { change, _ ->
                        dragFraction = (change.position.x / size.width).coerceIn(0f, 1f)
                    }
                )
            }
    ) {
        val trackPx = trackHeight.toPx()
        val corner = CornerRadius(trackPx / 2f, trackPx / 2f)
        // This is the track's top edge, chosen so the track sits vertically centred.
        val centreY = (size.height - trackPx) / 2f
        // The animated size is used as a radius, so the thumb is 12 dp across at rest and 18 dp
        // while dragging.
        val thumbRadius = thumbSize.toPx()

        drawRoundRect(
            color = remainingColor,
            topLeft = Offset(0f, centreY),
            size = Size(size.width, trackPx),
            cornerRadius = corner
        )

        val playedWidth = size.width * displayed
        // At zero progress no played segment is drawn, leaving only the thumb.
        if (playedWidth > 0f) {
            drawRoundRect(
                color = playedColor,
                topLeft = Offset(0f, centreY),
                size = Size(playedWidth, trackPx),
                cornerRadius = corner
            )
        }

        // Keeps the whole thumb inside the bar, so at progress 0 its centre sits one radius in
        // from the left edge.
        val thumbX = playedWidth.coerceIn(thumbRadius, size.width - thumbRadius)
        drawCircle(
            color = playedColor,
            radius = thumbRadius,
            center = Offset(thumbX, size.height / 2f)
        )
    }
}
