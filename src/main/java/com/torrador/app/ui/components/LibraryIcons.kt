/*
 * Draws a set of small line icons straight onto Compose canvases, each from a tint color, an
 * optional modifier and an optional accessibility label. Every icon derives one grid unit from the
 * canvas's shorter side and places all coordinates and stroke widths in that unit, so the shapes
 * scale together with the canvas. All icons but the disc measure their offsets from the top-left
 * corner, so on a non-square canvas they sit in its top-left square. The icons hold no state and
 * don't depend on each other; their only shared code is the private semantics helper.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

/**
 * When no label is given the modifier is returned unchanged, so the icon adds no semantics node;
 * otherwise it sets only the content description, with mergeDescendants false.
 */
private fun Modifier.iconSemantics(contentDescription: String?): Modifier =
    if (contentDescription == null) {
        this
    } else {
        semantics(mergeDescendants = false) { this.contentDescription = contentDescription }
    }

@Composable
fun AlbumDiscIcon(
    tint: Color,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
) {
    Canvas(modifier = modifier.iconSemantics(contentDescription)) {
        // Shapes are laid out on a 24x24 grid scaled to the canvas.
        val unit = size.minDimension / 24f
        // The center comes from the real width and height rather than the grid, so this icon stays
        // centered on a non-square canvas: a 48x24 canvas gives unit 1 and center (24, 12).
        val center = Offset(size.width / 2f, size.height / 2f)
        // A stroke straddles its path, so the outer ring at radius 8.5 with width 1.9 reaches 9.45
        // units, inside the 12-unit half-grid.
        drawCircle(tint, radius = 8.5f * unit, center = center, style = Stroke(width = 1.9f * unit))
        drawCircle(tint, radius = 2.4f * unit, center = center, style = Stroke(width = 1.9f * unit))
    }
}

@Composable
fun CommentIcon(
    tint: Color,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
) {
    Canvas(modifier = modifier.iconSemantics(contentDescription)) {
        val unit = size.minDimension / 24f
        // Bubble outline spans grid x 3 to 21 and y 4 to 17.
        drawRoundRect(
            color = tint,
            topLeft = Offset(3f * unit, 4f * unit),
            size = Size(18f * unit, 13f * unit),
            cornerRadius = CornerRadius(3.5f * unit, 3.5f * unit),
            style = Stroke(width = 1.8f * unit),
        )
        // The tail starts on the bubble's bottom edge at y 17. drawPath defaults to a fill, so the
        // triangle is solid.
        val tail = Path().apply {
            moveTo(7f * unit, 17f * unit)
            lineTo(7f * unit, 21f * unit)
            lineTo(11.5f * unit, 17f * unit)
            close()
        }
        drawPath(path = tail, color = tint)
    }
}

@Composable
fun MicIcon(
    tint: Color,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
) {
    Canvas(modifier = modifier.iconSemantics(contentDescription)) {
        val unit = size.minDimension / 24f
        // Filled capsule: a width of 6 with corner radius 3 makes both ends fully round.
        drawRoundRect(
            color = tint,
            topLeft = Offset(9f * unit, 3f * unit),
            size = Size(6f * unit, 11f * unit),
            cornerRadius = CornerRadius(3f * unit, 3f * unit),
        )
        // With y pointing down, sweeping 0 to 180 degrees runs from the right edge through the
        // bottom to the left, giving a U. Its bounds end at y 17.5, just above the stem.
        drawArc(
            color = tint,
            startAngle = 0f,
            sweepAngle = 180f,
            useCenter = false,
            topLeft = Offset(5.5f * unit, 6.5f * unit),
            size = Size(13f * unit, 11f * unit),
            style = Stroke(1.8f * unit, cap = StrokeCap.Round),
        )
        drawLine(
            color = tint,
            start = Offset(12f * unit, 18f * unit),
            end = Offset(12f * unit, 21f * unit),
            strokeWidth = 1.8f * unit,
            cap = StrokeCap.Round,
        )
    }
}

@Composable
fun PlaylistNoteIcon(
    tint: Color,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
) {
    Canvas(modifier = modifier.iconSemantics(contentDescription)) {
        val unit = size.minDimension / 24f
        // Each pair is a row's y position and the x where the row ends.
        for ((y, endX) in listOf(6f to 13f, 11f to 13f, 16f to 8.5f)) {
            drawLine(tint, Offset(3f * unit, y * unit), Offset(endX * unit, y * unit), 1.9f * unit, StrokeCap.Round)
        }
        // Head radius 2.5 around x 15.4 puts its right edge at 17.9, exactly where the stem runs.
        drawCircle(tint, 2.5f * unit, Offset(15.4f * unit, 17.6f * unit))
        drawLine(tint, Offset(17.9f * unit, 17.6f * unit), Offset(17.9f * unit, 7.4f * unit), 1.7f * unit, StrokeCap.Round)
        // Flag runs from the stem's top at (17.9, 7.4) out to (21.2, 8.8).
        drawLine(tint, Offset(17.9f * unit, 7.4f * unit), Offset(21.2f * unit, 8.8f * unit), 1.7f * unit, StrokeCap.Round)
    }
}

@Composable
fun SingleNoteIcon(
    tint: Color,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
) {
    Canvas(modifier = modifier.iconSemantics(contentDescription)) {
        val unit = size.minDimension / 24f
        // The oval spans x 5.6 to 12.8, so the stem at x 12.1 rises from inside its right side.
        drawOval(tint, Offset(5.6f * unit, 14.6f * unit), Size(7.2f * unit, 5.4f * unit))
        drawLine(tint, Offset(12.1f * unit, 17f * unit), Offset(12.1f * unit, 4.6f * unit), 1.9f * unit, StrokeCap.Round)
        // Two curves go out and come back to a point 2.3 units below the start, and close() seals
        // the shape so it can be filled.
        val flag = Path().apply {
            moveTo(12.1f * unit, 4.6f * unit)
            cubicTo(16.4f * unit, 6f * unit, 18.4f * unit, 7.6f * unit, 17.6f * unit, 11.4f * unit)
            cubicTo(17.4f * unit, 8.6f * unit, 15.2f * unit, 7.4f * unit, 12.1f * unit, 6.9f * unit)
            close()
        }
        drawPath(flag, tint)
    }
}

@Composable
fun TrashIcon(
    tint: Color,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
) {
    Canvas(modifier = modifier.iconSemantics(contentDescription)) {
        val unit = size.minDimension / 24f
        // One stroke width shared by the rim, the handle and the can body.
        val line = 1.8f * unit
        drawLine(tint, Offset(4f * unit, 6.5f * unit), Offset(20f * unit, 6.5f * unit), line, StrokeCap.Round)
        // Handle drawn as three segments: up, across, down.
        drawLine(tint, Offset(9.5f * unit, 6.5f * unit), Offset(9.5f * unit, 4.2f * unit), line, StrokeCap.Round)
        drawLine(tint, Offset(9.5f * unit, 4.2f * unit), Offset(14.5f * unit, 4.2f * unit), line, StrokeCap.Round)
        drawLine(tint, Offset(14.5f * unit, 4.2f * unit), Offset(14.5f * unit, 6.5f * unit), line, StrokeCap.Round)
        // Left open, so the stroke draws only the sides and bottom; the rim line at y 6.5 supplies
        // the top edge.
        val can = Path().apply {
            moveTo(6.2f * unit, 6.5f * unit)
            lineTo(7.2f * unit, 19.4f * unit)
            lineTo(16.8f * unit, 19.4f * unit)
            lineTo(17.8f * unit, 6.5f * unit)
        }
        drawPath(can, tint, style = Stroke(line, cap = StrokeCap.Round, join = StrokeJoin.Round))
    }
}

@Composable
fun LibraryStackIcon(
    tint: Color,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    filled: Boolean? = null,
) {
    Canvas(modifier = modifier.iconSemantics(contentDescription)) {
        val unit = size.minDimension / 24f
        val stroke = Stroke(1.9f * unit, cap = StrokeCap.Round)
        // Pages at x 4 and 10, each 4 wide, leave a 2-unit gap between them.
        val pageSize = Size(4f * unit, 17f * unit)
        val corner = CornerRadius(unit, unit)

        // null fills only the first page; true fills both; false fills none.
        if (filled != false) {
            drawRoundRect(tint, topLeft = Offset(4f * unit, 3.5f * unit), size = pageSize, cornerRadius = corner)
        }
        drawRoundRect(tint, topLeft = Offset(4f * unit, 3.5f * unit), size = pageSize, cornerRadius = corner, style = stroke)

        if (filled == true) {
            drawRoundRect(tint, topLeft = Offset(10f * unit, 3.5f * unit), size = pageSize, cornerRadius = corner)
        }
        drawRoundRect(tint, topLeft = Offset(10f * unit, 3.5f * unit), size = pageSize, cornerRadius = corner, style = stroke)
        // The leaning third item is a single thick round-capped line, drawn the same whatever
        // filled is.
        drawLine(tint, Offset(16.5f * unit, 4.2f * unit), Offset(20.1f * unit, 19.8f * unit), 3.6f * unit, StrokeCap.Round)
    }
}
