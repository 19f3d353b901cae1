/*
 * Draws a download glyph with Canvas strokes: a vertical shaft, a chevron arrowhead, and an open
 * tray beneath them. Every coordinate is a fraction of the canvas's smaller side, so the glyph
 * scales with the size given by the modifier. On a non-square canvas the glyph stays square and
 * the extra space is left empty on the right or bottom.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

@Composable
fun DownloadIcon(
    tint: Color,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
) {
    Canvas(
        modifier = modifier.semantics {
            // No description is added when the parameter is null.
            if (contentDescription != null) {
                this.contentDescription = contentDescription
            }
        },
    ) {
        // The stroke is 9.5% of the smaller side, so on a 24 by 24 canvas it is about 2.28 px.
        val stroke = size.minDimension * 0.095f
        val path = Path().apply {
            // The chevron runs from (0.30, 0.42) down to its tip at (0.50, 0.62), then back up to
            // (0.70, 0.42).
            moveTo(size.minDimension * 0.30f, size.minDimension * 0.42f)
            lineTo(size.minDimension * 0.50f, size.minDimension * 0.62f)
            lineTo(size.minDimension * 0.70f, size.minDimension * 0.42f)
        }

        // The shaft runs down the center line from 0.12 to 0.60, ending at the chevron's tip.
        drawLine(
            color = tint,
            start = Offset(size.minDimension * 0.50f, size.minDimension * 0.12f),
            end = Offset(size.minDimension * 0.50f, size.minDimension * 0.60f),
            strokeWidth = stroke,
            cap = StrokeCap.Round,
        )
        drawPath(
            path = path,
            color = tint,
            style = Stroke(width = stroke, cap = StrokeCap.Round),
        )
        drawPath(
            path = Path().apply {
                // The tray is an open U shape: two sides drop from 0.70 to 0.86 and are joined by
                // a bottom edge. The path is never closed, so no top edge is drawn.
                moveTo(size.minDimension * 0.18f, size.minDimension * 0.70f)
                lineTo(size.minDimension * 0.18f, size.minDimension * 0.86f)
                lineTo(size.minDimension * 0.82f, size.minDimension * 0.86f)
                lineTo(size.minDimension * 0.82f, size.minDimension * 0.70f)
            },
            color = tint,
            style = Stroke(width = stroke, cap = StrokeCap.Round),
        )
    }
}
