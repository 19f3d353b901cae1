/*
 * Draws a two-column, three-row grid of dots sized from the canvas's smaller side, and attaches a
 * content description only when one is given.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

/**
 * Six-dot grip icon, drawn on a Canvas as filled circles.
 */
@Composable
fun DragHandleIcon(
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
        // The radius is 8.5% of the smaller side, so at 24 px it is about 2.04 px.
        val radius = size.minDimension * 0.085f
        // Columns sit at 0.33 and 0.67, and rows at 0.22, 0.50 and 0.78. Because every offset
        // scales with minDimension, a non-square canvas keeps the grid inside its top-left square.
        val columns = listOf(size.minDimension * 0.33f, size.minDimension * 0.67f)
        val rows = listOf(size.minDimension * 0.22f, size.minDimension * 0.50f, size.minDimension * 0.78f)
        for (x in columns) {
            for (y in rows) {
                drawCircle(color = tint, radius = radius, center = Offset(x, y))
            }
        }
    }
}
