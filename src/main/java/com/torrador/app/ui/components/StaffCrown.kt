/*
 * Paints a gold crown icon on a Compose Canvas for use inside StaffBadge. Every coordinate is
 * written on a 24-by-24 grid and multiplied by one scale factor. Layers are drawn back to front:
 * the filled body, its stroked outline, three jewel circles and the base bar. An accessibility
 * label is attached only when one is passed in.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

// Gradient stops for the crown's gold.
private val GOLD_LIGHT = Color(0xFFFFD978)
/**
 * The jewels reuse GOLD_LIGHT and the base bar reuses GOLD_DEEP as solid colors rather than the
 * gradient.
 */
private val GOLD_DEEP = Color(0xFFE9A21C)

/**
 * StaffCrown — a gold crown drawn on a 24-unit grid: a gradient-filled and
 * gradient-outlined body, three jewel dots on its points and a rounded base bar.
 */
@Composable
fun StaffCrown(
    modifier: Modifier = Modifier,
    contentDescription: String? = "Moderator",
) {
    Canvas(
        modifier =
            modifier.semantics {
                // Passing null sets no description, which leaves the crown unlabeled for
                // accessibility services.
                contentDescription?.let { this.contentDescription = it }
            },
    ) {
        // minDimension keeps the grid square and uncropped, anchored top-left; on a 30 by 15 px
        // canvas, scale is 15 / 24 = 0.625.
        val scale = size.minDimension / 24f
        // The gradient runs from grid y 4 to y 17, which covers the body down to its base at 16.6;
        // colors beyond that range clamp to the end stops.
        val crown =
            Brush.verticalGradient(
                colorStops =
                    arrayOf(
                        0f to GOLD_LIGHT,
                        1f to GOLD_DEEP,
                    ),
                startY = 4f * scale,
                endY = 17f * scale,
            )
        // The outline starts at the left tip and dips to a valley at y 12.4. It rises to the
        // center peak at y 5.6, then dips to the right valley and climbs to the right tip. The
        // slanted sides then close it along the base at y 16.6.
        val path =
            Path().apply {
                moveTo(3.2f * scale, 8.2f * scale)
                lineTo(8.2f * scale, 12.4f * scale)
                lineTo(12f * scale, 5.6f * scale)
                lineTo(15.8f * scale, 12.4f * scale)
                lineTo(20.8f * scale, 8.2f * scale)
                lineTo(18.9f * scale, 16.6f * scale)
                lineTo(5.1f * scale, 16.6f * scale)
                close()
            }

        // The fill is drawn first, then a stroke with the same brush; the stroke extends 0.7 units
        // past the edge, and its round join softens the three points.
        drawPath(path, crown)
        drawPath(
            path,
            crown,
            style = Stroke(width = 1.4f * scale, join = StrokeJoin.Round),
        )

        // The center jewel sits 1 unit above its peak and the side jewels 0.6 units above theirs;
        // a radius of 1.7 makes each overlap its tip.
        listOf(3.2f to 7.6f, 12f to 4.6f, 20.8f to 7.6f).forEach { (x, y) ->
            drawCircle(
                color = GOLD_LIGHT,
                radius = 1.7f * scale,
                center = Offset(x * scale, y * scale),
            )
        }

        // The bar spans x 5 to 19 and y 18.2 to 20.5, leaving a gap below the body; its corner
        // radius is half its 2.3 height, so both ends are fully round.
        drawRoundRect(
            color = GOLD_DEEP,
            topLeft = Offset(5f * scale, 18.2f * scale),
            size = Size(14f * scale, 2.3f * scale),
            cornerRadius = CornerRadius(1.15f * scale),
        )
    }
}
