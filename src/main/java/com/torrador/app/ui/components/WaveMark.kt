/*
 * Draws three rounded vertical bars, centred vertically and spread evenly from the left edge to
 * the right edge. Their thickness scales with the smaller side of the canvas.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap

@Composable
fun WaveMark(color: Color, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val stroke = size.minDimension / 8f
        val mid = size.height / 2f
        val heightFractions = listOf(0.45f, 1f, 0.7f)
        // Insetting by half the stroke keeps the outer bars' edges inside the canvas. For example,
        // a 48×24 canvas gives stroke 3 and bars at x 1.5, 24 and 46.5.
        val startX = stroke / 2f
        val endX = size.width - stroke / 2f
        val step = (endX - startX) / 2f
        heightFractions.forEachIndexed { i, f ->
            val x = startX + i * step
            val halfLength = size.height * f / 2f
            drawLine(
                color = color,
                start = Offset(x, mid - halfLength),
                end = Offset(x, mid + halfLength),
                strokeWidth = stroke,
                cap = StrokeCap.Round,
            )
        }
    }
}
