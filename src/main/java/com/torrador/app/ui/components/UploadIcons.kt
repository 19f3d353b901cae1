/*
 * Draws four tinted icons on a Compose Canvas, each sized from the smaller side of its canvas. The
 * cloud and disc icons use a 24-unit design grid and multiply every coordinate by a scale factor.
 * The music note parses SVG path data once, keeps it across recompositions with remember, and
 * scales the whole draw scope from a 16-unit grid. Every icon passes its modifier through
 * iconSemantics, so accessibility text is attached only when a description is given.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription

/**
 * A null description returns the modifier unchanged, so a decorative icon adds no semantics node;
 * any other value becomes the contentDescription.
 */
private fun Modifier.iconSemantics(contentDescription: String?): Modifier {
    return if (contentDescription == null) {
        this
    } else {
        semantics { this.contentDescription = contentDescription }
    }
}

@Composable
fun CloudUploadIcon(
    tint: Color,
    modifier: Modifier = Modifier,
    contentDescription: String? = null
) {
    Canvas(modifier.iconSemantics(contentDescription)) {
        // Maps the 24-unit grid onto the smaller side. For example, a 48x36 canvas gives a scale
        // of 1.5. The drawing starts from the top-left corner, so it is not centered when width
        // and height differ.
        val scale = size.minDimension / 24f
        val stroke = Stroke(width = 1.8f * scale, cap = StrokeCap.Round, join = StrokeJoin.Round)
        // The cloud outline is left open: it starts at x 7.6 and ends at 17.4 on the baseline y
        // 18.2, leaving a gap where the arrow shaft crosses.
        val cloud = Path().apply {
            moveTo(7.6f * scale, 18.2f * scale)
            cubicTo(4.7f * scale, 18.2f * scale, 3f * scale, 16.4f * scale, 3f * scale, 14.3f * scale)
            cubicTo(3f * scale, 12.4f * scale, 4.4f * scale, 10.9f * scale, 6.2f * scale, 10.6f * scale)
            cubicTo(6.6f * scale, 7.6f * scale, 9.1f * scale, 5.3f * scale, 12.2f * scale, 5.3f * scale)
            cubicTo(14.9f * scale, 5.3f * scale, 17.3f * scale, 7.1f * scale, 18.1f * scale, 9.6f * scale)
            cubicTo(20.6f * scale, 9.9f * scale, 21.6f * scale, 12.1f * scale, 21.6f * scale, 14.4f * scale)
            cubicTo(21.6f * scale, 16.5f * scale, 19.9f * scale, 18.2f * scale, 17.4f * scale, 18.2f * scale)
        }
        drawPath(cloud, tint, style = stroke)

        // The arrow has two subpaths: a shaft running up from y 19.6 to 11.4, and a chevron whose
        // tip at 11.2 sits just above the shaft's end, so their round caps overlap.
        val arrow = Path().apply {
            moveTo(12.4f * scale, 19.6f * scale)
            lineTo(12.4f * scale, 11.4f * scale)
            moveTo(9.4f * scale, 14.2f * scale)
            lineTo(12.4f * scale, 11.2f * scale)
            lineTo(15.4f * scale, 14.2f * scale)
        }
        drawPath(arrow, tint, style = stroke)
    }
}

@Composable
fun MusicNoteIcon(
    tint: Color,
    modifier: Modifier = Modifier,
    contentDescription: String? = null
) {
    // Path data is laid out on a 16x16 viewport.
    val path = remember {
        PathParser().parsePathString(
            "M6 13c0 1.105-1.12 2-2.5 2S1 14.105 1 13s1.12-2 2.5-2 2.5.896 2.5 2m9-2c0 1.105-1.12 2-2.5 2s-2.5-.895-2.5-2 1.12-2 2.5-2 2.5.895 2.5 2M14 11V2h1v9zM6 3v10H5V3zM5 2.905a1 1 0 0 1 .9-.995l8-.8a1 1 0 0 1 1.1.995V3L5 4z"
        ).toPath()
    }
    Canvas(modifier.iconSemantics(contentDescription)) {
        // The scale pivots at Offset.Zero so the path stays anchored to the top-left corner. For
        // example, a canvas whose smaller side is 32 doubles the path.
        scale(size.minDimension / 16f, Offset.Zero) {
            drawPath(path, tint)
        }
    }
}

@Composable
fun EpDiscIcon(
    tint: Color,
    modifier: Modifier = Modifier,
    contentDescription: String? = null
) {
    Canvas(modifier.iconSemantics(contentDescription)) {
        val scale = size.minDimension / 24f
        val center = Offset(size.width / 2f, size.height / 2f)
        // Draws three concentric rings 2.4 units apart, each stroked 1.5 units wide, around a
        // filled hub.
        listOf(9.4f, 7f, 4.6f).forEach { radius ->
            drawCircle(
                color = tint,
                radius = radius * scale,
                center = center,
                style = Stroke(width = scale * 1.5f)
            )
        }
        drawCircle(tint, radius = 1.7f * scale, center = center)
    }
}

@Composable
fun WaveformIcon(
    tint: Color,
    modifier: Modifier = Modifier,
    contentDescription: String? = null
) {
    Canvas(modifier.iconSemantics(contentDescription)) {
        val heights = listOf(0.42f, 0.78f, 1f, 0.62f, 0.34f)
        // The five bars and the four gaps between them share one width, so the canvas width is
        // split into 9 equal parts. For example, a width of 90 gives a gap of 10.
        val gap = size.width / (heights.size * 2f - 1f)
        heights.forEachIndexed { index, heightFraction ->
            val barX = index * gap * 2f + gap / 2f
            val barHeight = size.height * heightFraction
            val top = size.height / 2f - barHeight / 2f
            val bottom = size.height / 2f + barHeight / 2f
            // Each round cap extends the bar by half of strokeWidth (gap/2) past both top and
            // bottom.
            drawLine(
                color = tint,
                start = Offset(barX, top),
                end = Offset(barX, bottom),
                strokeWidth = gap,
                cap = StrokeCap.Round
            )
        }
    }
}
