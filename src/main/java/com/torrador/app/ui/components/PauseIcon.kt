/*
 * Draws a pause symbol as two full-height rounded bars in one tint, pinned to the left and right
 * edges.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color

@Composable
fun PauseIcon(tint: Color, modifier: Modifier = Modifier) {
    Canvas(modifier = modifier) {
        // Each bar takes a third of the width, leaving a third as the gap; a 24 px wide icon gets
        // 8 px bars, an 8 px gap and corner radius about 2.67 px on both axes.
        val barWidth = size.width / 3f
        val barCornerRadius = CornerRadius(x = barWidth / 3f)

        // Left bar
        drawRoundRect(
            color = tint,
            topLeft = Offset.Zero,
            size = Size(barWidth, size.height),
            cornerRadius = barCornerRadius,
        )

        // Right bar
        drawRoundRect(
            color = tint,
            topLeft = Offset(size.width - barWidth, 0f),
            size = Size(barWidth, size.height),
            cornerRadius = barCornerRadius,
        )
    }
}
