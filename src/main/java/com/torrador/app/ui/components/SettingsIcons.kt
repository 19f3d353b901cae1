/*
 * Draws small settings icons directly on a Compose Canvas in a single tint, with every coordinate
 * and stroke width a fraction of the canvas's shorter side so the shapes scale with the modifier's
 * size. Positions are measured from the top-left corner, so on a non-square canvas the drawing
 * stays in a square there.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke

@Composable
fun ChartIcon(tint: Color, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val size = this.size.minDimension
        // Three evenly spaced rounded bars of rising height, aligned on a common baseline.
        val barWidth = size * 0.18f
        // The three bars take 0.54 of the side, so each gap is (0.76 − 0.54) / 2 = 0.11, and with
        // the 0.12 margin the bars start at 0.12, 0.41 and 0.70, the last ending at 0.88.
        val gap = (size * 0.76f - barWidth * 3) / 2f
        listOf(0.38f, 0.62f, 0.86f).forEachIndexed { i, heightFactor ->
            val barHeight = size * heightFactor
            // Each top is the 0.9 baseline minus the height, so the tallest bar spans 0.04 to 0.9,
            // and a radius of half the width rounds both ends fully.
            drawRoundRect(
                color = tint,
                topLeft = Offset(size * 0.12f + i * (barWidth + gap), size * 0.9f - barHeight),
                size = Size(barWidth, barHeight),
                cornerRadius = CornerRadius(barWidth / 2f),
            )
        }
    }
}

@Composable
fun HistoryIcon(tint: Color, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val size = this.size.minDimension
        // Clock face: a ring plus two hands drawn from the centre.
        val stroke = Stroke(width = size * 0.09f)
        val center = Offset(size / 2f, size / 2f)
        // The stroke is centred on the radius, so the ring's outer edge is 0.38 + 0.045 = 0.425
        // from the centre, inside the 0.5 half-side.
        drawCircle(color = tint, radius = size * 0.38f, center = center, style = stroke)
        drawLine(
            color = tint,
            start = center,
            end = Offset(size * 0.5f, size * 0.28f),
            strokeWidth = stroke.width,
        )
        // This hand goes 0.18 right and 0.08 down, about 0.2 long, against 0.22 for the upright
        // one; drawLine's default butt cap leaves both ends flat.
        drawLine(
            color = tint,
            start = center,
            end = Offset(size * 0.68f, size * 0.58f),
            strokeWidth = stroke.width,
        )
    }
}

/** Rounded body outline with two short vertical lines on each side. */
@Composable
fun VibrationIcon(tint: Color, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val size = this.size.minDimension
        val stroke = Stroke(width = size * 0.09f, cap = StrokeCap.Round)

        // Main rounded body, spanning 0.33→0.67 horizontally and 0.14→0.86 vertically.
        drawRoundRect(
            color = tint,
            topLeft = Offset(size * 0.33f, size * 0.14f),
            size = Size(size * 0.34f, size * 0.72f),
            cornerRadius = CornerRadius(size * 0.07f),
            style = stroke,
        )

        // Two short lines on each side, spanning 0.30→0.70 and 0.40→0.60 vertically.
        listOf(0.3f to 0.7f, 0.4f to 0.6f).forEachIndexed { i, (a, b) ->
            val offsetFromCentre = if (i == 0) 0.20f else 0.08f
            // The first, longer pair lands at 0.20 and 0.80, beside the body, and the second,
            // shorter pair lands at 0.08 and 0.92.
            val leftX = size * offsetFromCentre
            val rightX = size * (1f - offsetFromCentre)
            // Round caps add half the stroke at each end, so the 0.3 to 0.7 line actually reaches
            // 0.255 to 0.745.
            drawLine(
                color = tint,
                start = Offset(leftX, size * a),
                end = Offset(leftX, size * b),
                strokeWidth = stroke.width,
                cap = StrokeCap.Round,
            )
            drawLine(
                color = tint,
                start = Offset(rightX, size * a),
                end = Offset(rightX, size * b),
                strokeWidth = stroke.width,
                cap = StrokeCap.Round,
            )
        }
    }
}
