/*
 * Draws two small vector icons on a Canvas, each sized from the canvas's shorter side and filled
 * or stroked in one tint, with semantics carrying contentDescription only when it is given.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

@Composable
fun FlagIcon(
    tint: Color,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
) {
    Canvas(
        modifier = modifier.semantics {
            if (contentDescription != null) {
                this.contentDescription = contentDescription
            }
        },
    ) {
        // Every coordinate is a fraction of the shorter side, so a 40x24 canvas draws the flag
        // inside a 24x24 area at its top-left.
        val s = size.minDimension

        // pole
        drawLine(
            color = tint,
            start = Offset(s * 0.26f, s * 0.12f),
            end = Offset(s * 0.26f, s * 0.9f),
            strokeWidth = s * 0.085f,
        )

        // filled pennon flag
        val flag = Path().apply {
            moveTo(s * 0.26f, s * 0.16f)
            lineTo(s * 0.82f, s * 0.16f)
            // This inward point at 0.68 cuts the notch between the two 0.82 corners of the
            // pennon's free end.
            lineTo(s * 0.68f, s * 0.36f)
            lineTo(s * 0.82f, s * 0.56f)
            lineTo(s * 0.26f, s * 0.56f)
            close()
        }
        drawPath(path = flag, color = tint)
    }
}

/**
 * Flat "blocked" symbol: an outlined ring with a diagonal bar.
 */
@Composable
fun BlockIcon(
    tint: Color,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
) {
    Canvas(
        modifier = modifier.semantics {
            if (contentDescription != null) {
                this.contentDescription = contentDescription
            }
        },
    ) {
        val s = size.minDimension
        val strokeWidth = s * 0.1f
        val center = Offset(size.width / 2f, size.height / 2f)
        // A stroke reaches half its width past the radius, so pulling the radius in by a full
        // width keeps the ring inside the shorter side with a margin.
        val radius = (s / 2f) - strokeWidth

        drawCircle(
            color = tint,
            radius = radius,
            center = center,
            style = Stroke(width = strokeWidth),
        )

        // 0.7071 approximates 1/√2, putting the bar's ends on the ring at 45 degrees; with s=100
        // the radius is 40 and d is about 28.3.
        val d = radius * 0.7071f
        drawLine(
            color = tint,
            start = Offset(center.x - d, center.y - d),
            end = Offset(center.x + d, center.y + d),
            strokeWidth = strokeWidth,
        )
    }
}
