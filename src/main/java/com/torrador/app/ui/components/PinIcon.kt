/*
 * Draws a push pin in one tint: a filled, left-right symmetric polygon for the head and body, then
 * a stroked line below it for the needle. A non-null contentDescription is exposed to
 * accessibility.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

@Composable
fun PinIcon(
    tint: Color,
    modifier: Modifier = Modifier,
    contentDescription: String? = null
) {
    Canvas(modifier = modifier.semantics {
        if (contentDescription != null) this.contentDescription = contentDescription
    }) {
        // Every coordinate is a fraction of the shorter side, so the pin stays square and is
        // anchored at the top-left on a non-square canvas.
        val s = size.minDimension
        // Outline runs clockwise: cap from 0.12 to 0.24, shaft down to 0.50, flaring to the base
        // bar at 0.62 to 0.70.
        val pin = Path().apply {
            moveTo(s * 0.34f, s * 0.12f)
            lineTo(s * 0.66f, s * 0.12f)
            lineTo(s * 0.66f, s * 0.24f)
            lineTo(s * 0.60f, s * 0.24f)
            lineTo(s * 0.60f, s * 0.50f)
            lineTo(s * 0.74f, s * 0.62f)
            lineTo(s * 0.74f, s * 0.70f)
            lineTo(s * 0.26f, s * 0.70f)
            lineTo(s * 0.26f, s * 0.62f)
            lineTo(s * 0.40f, s * 0.50f)
            lineTo(s * 0.40f, s * 0.24f)
            lineTo(s * 0.34f, s * 0.24f)
            close()
        }
        drawPath(path = pin, color = tint)
        // The needle starts at the base's bottom edge 0.70 so it touches the body; at s = 24 it is
        // about 1.92 px thick.
        drawLine(
            color = tint,
            start = Offset(s * 0.50f, s * 0.70f),
            end = Offset(s * 0.50f, s * 0.92f),
            strokeWidth = s * 0.08f
        )
    }
}
