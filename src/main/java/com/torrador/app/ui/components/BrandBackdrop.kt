/*
 * Paints two large radial gradients behind a full-size box and moves their centres along ellipses.
 * One infinite transition drives two linear phases. Each frame, the draw lambda reads both phases,
 * scales the ellipse offsets by the box size and fills the whole area with each gradient. The
 * colours come from the theme primary and from maroon.
 */
package com.torrador.app.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.torrador.app.ui.theme.maroon
import kotlin.math.cos
import kotlin.math.sin

/**
 * Full-size ambient backdrop: two soft radial glows that slowly drift on their own
 * orbits. A primary-coloured glow wanders near the top left and a maroon glow near
 * the top right, each on an independent cycle (23s and 31s) so the motion doesn't
 * visibly loop in step.
 */
@Composable
fun BrandBackdrop(modifier: Modifier = Modifier) {
    val primary = MaterialTheme.colorScheme.primary

    // One transition driving two phases with different periods.
    val transition = rememberInfiniteTransition(label = "brandBackdrop")
    // The phase climbs linearly from 0 to TWO_PI and restarts; cos and sin give the same values at
    // both ends, so the restart causes no visible jump.
    val slowPhase by transition.animateFloat(
        initialValue = 0f,
        targetValue = TWO_PI,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 23000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "backdropSlow",
    )
    val slowerPhase by transition.animateFloat(
        initialValue = 0f,
        targetValue = TWO_PI,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 31000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "backdropSlower",
    )

    Box(
        modifier = modifier
            .fillMaxSize()
            .drawBehind {
                // The radius follows the larger side, so on a 1080 by 2400 box it is 2040 px and
                // each glow fades well past the edges.
                val softRadius = size.maxDimension * 0.85f

                // The centre x swings between 0.10 and 0.42 of the width, and y between 0.07 and
                // 0.25 of the height; at phase 0 the centre sits at 0.42w and 0.16h.
                val primaryX = size.width * (cos(slowPhase) * 0.16f + 0.26f)
                val primaryY = size.height * (sin(slowPhase) * 0.09f + 0.16f)
                // The rect has no size argument, so it covers the whole draw area and the gradient
                // itself shapes the glow.
                drawRect(
                    brush = Brush.radialGradient(
                        colors = listOf(primary.copy(alpha = 0.30f), Color.Transparent),
                        center = Offset(primaryX, primaryY),
                        radius = softRadius,
                    ),
                )

                // The x range is 0.62 to 0.98 of the width and the y range is -0.02 to 0.20 of the
                // height, so this centre can lie slightly above the top edge.
                val maroonX = size.width * (cos(slowerPhase) * 0.18f + 0.8f)
                val maroonY = size.height * (sin(slowerPhase) * 0.11f + 0.09f)
                // Drawn after the primary glow, so the maroon glow blends on top wherever the two
                // overlap.
                drawRect(
                    brush = Brush.radialGradient(
                        colors = listOf(maroon.copy(alpha = 0.34f), Color.Transparent),
                        center = Offset(maroonX, maroonY),
                        radius = softRadius,
                    ),
                )
            },
    )
}

/**
 * 2π as a Float, the end value of both phases.
 */
private const val TWO_PI = 6.2831855f
