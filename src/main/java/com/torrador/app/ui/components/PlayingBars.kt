/*
 * Draws three bottom-anchored rounded bars on a Canvas, with their heights driven by one shared
 * infinite transition. Each bar's height fraction runs forward and back forever at its own
 * duration.
 */
package com.torrador.app.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Tres barras dibujadas en Canvas que suben y bajan su altura en bucle, cada una con una
 * duración distinta: indicador de "sonando".
 */
@Composable
fun PlayingBars(color: Color, modifier: Modifier = Modifier, size: Dp = 14.dp) {
    val transition = rememberInfiniteTransition(label = "playingBars")
    // Unequal durations keep the bars out of phase, and the middle bar falls from 0.9 to 0.3 while
    // the outer ones rise from 0.35 to 1.0.
    val bars = listOf(620, 430, 530).mapIndexed { i, duration ->
        transition.animateFloat(
            initialValue = if (i == 1) 0.9f else 0.35f,
            targetValue = if (i == 1) 0.3f else 1.0f,
            animationSpec = infiniteRepeatable(
                animation = tween(duration),
                repeatMode = RepeatMode.Reverse,
            ),
            label = "bar$i",
        )
    }
    Canvas(modifier.size(size)) {
        val gap = this.size.width / (3f * bars.size)
        // Three bars plus two gaps of W/9 fill the width W exactly: W = 27 px gives a gap of 3 and
        // a barWidth of 7.
        val barWidth = (this.size.width - (bars.size - 1) * gap) / bars.size
        val radius = CornerRadius(barWidth / 2f)
        bars.forEachIndexed { i, fraction ->
            val h = (this.size.height * fraction.value).coerceAtLeast(barWidth)
            drawRoundRect(
                color = color,
                topLeft = Offset(x = i * (barWidth + gap), y = this.size.height - h),
                size = Size(barWidth, h),
                cornerRadius = radius,
            )
        }
    }
}
