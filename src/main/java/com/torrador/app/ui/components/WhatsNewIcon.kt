/*
 * Fills a fixed glyph with the tint on a Canvas. The glyph is parsed once from SVG path data into
 * a Path and cached with remember, so recomposition reuses it instead of parsing it again. Each
 * draw scales it from its 24-unit grid to the canvas.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.vector.PathParser

@Composable
fun WhatsNewIcon(
    tint: Color,
    modifier: Modifier = Modifier,
) {
    /** Icon glyph on a 24×24 grid, drawn with an even-odd fill. */
    val whatsNewPath: Path = remember {
        PathParser()
            .parsePathString(
                "m22.42 11.34-1.86-2.12.26-2.81c.05-.5-.29-.96-.77-1.07l-2.76-.63-1.44-2.43a.997.997 0 0 0-1.25-.41L12 3 9.41 1.89c-.46-.2-1-.02-1.25.41L6.71 4.72l-2.75.62c-.49.11-.83.56-.78 1.07l.26 2.8-1.86 2.13c-.33.38-.33.94 0 1.32l1.86 2.12-.26 2.82c-.05.5.29.96.77 1.07l2.76.63 1.44 2.42c.26.43.79.61 1.26.41L12 21l2.59 1.11c.46.2 1 .02 1.25-.41l1.44-2.43 2.76-.63c.49-.11.82-.57.77-1.07l-.26-2.81 1.86-2.12c.34-.36.34-.92.01-1.3zM13 17h-2v-2h2v2zm-1-4c-.55 0-1-.45-1-1V8c0-.55.45-1 1-1s1 .45 1 1v4c0 .55-.45 1-1 1z",
            )
            .toPath()
            .apply { fillType = PathFillType.EvenOdd }
    }
    Canvas(modifier) {
        // Dividing the smaller side by 24 keeps the glyph square. On a 48×36 canvas s is 1.5, so
        // the glyph fills 36×36 at the top-left, because the scale pivots on the origin.
        val s = size.minDimension / 24f
        withTransform({ scale(s, s, pivot = Offset.Zero) }) { drawPath(whatsNewPath, tint) }
    }
}
