package com.torrador.app.ui.changelog

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke

@Composable
fun SparkleIcon(color: Color, modifier: Modifier = Modifier) {
    Canvas(modifier = modifier) {
        // Drawing is confined to a centred square of side unit, so a non-square canvas does not
        // stretch the icon. For example, 48×32 gives unit 32, left 8, top 0.
        val unit = minOf(size.width, size.height)
        val left = (size.width - unit) / 2f
        val top = (size.height - unit) / 2f

        // Four-pointed star: tips at half the unit from the centre, pinched by the waist.
        val body = 0.5f
        // Both control points of each curve sit at this offset from the centre, so every edge bows
        // inward. A larger waist gives fatter arms, and 0 gives straight edges meeting at the
        // centre.
        val waist = 0.13f
        val path = Path().apply {
            // Tips lie exactly on the square's edges because body is 0.5, so the star fills the
            // square with no margin.
            moveTo(left + 0.5f * unit, top + (0.5f - body) * unit)
            cubicTo(
                left + (0.5f + waist) * unit,
                top + (0.5f - waist) * unit,
                left + (0.5f + waist) * unit,
                top + (0.5f - waist) * unit,
                left + (0.5f + body) * unit,
                top + 0.5f * unit
            )
            cubicTo(
                left + (0.5f + waist) * unit,
                top + (0.5f + waist) * unit,
                left + (0.5f + waist) * unit,
                top + (0.5f + waist) * unit,
                left + 0.5f * unit,
                top + (0.5f + body) * unit
            )
            cubicTo(
                left + (0.5f - waist) * unit,
                top + (0.5f + waist) * unit,
                left + (0.5f - waist) * unit,
                top + (0.5f + waist) * unit,
                left + (0.5f - body) * unit,
                top + 0.5f * unit
            )
            cubicTo(
                left + (0.5f - waist) * unit,
                top + (0.5f - waist) * unit,
                left + (0.5f - waist) * unit,
                top + (0.5f - waist) * unit,
                left + 0.5f * unit,
                top + (0.5f - body) * unit
            )
            close()
        }
        drawPath(path, color)
    }
}

@Composable
fun TrendIcon(color: Color, modifier: Modifier = Modifier) {
    Canvas(modifier = modifier) {
        val unit = minOf(size.width, size.height)
        val left = (size.width - unit) / 2f
        val top = (size.height - unit) / 2f
        fun point(x: Float, y: Float) = Offset(left + x * unit, top + y * unit)

        // This path is only stroked, never filled, so it stays open. The round caps reach half the
        // stroke width beyond each end.
        val line = Path().apply {
            moveTo(point(0.08f, 0.74f).x, point(0.08f, 0.74f).y)
            lineTo(point(0.38f, 0.44f).x, point(0.38f, 0.44f).y)
            lineTo(point(0.56f, 0.62f).x, point(0.56f, 0.62f).y)
            lineTo(point(0.92f, 0.26f).x, point(0.92f, 0.26f).y)
        }
        drawPath(
            line,
            color,
            style = Stroke(unit * 0.13f, cap = StrokeCap.Round, join = StrokeJoin.Round)
        )

        // The filled head is drawn after the line and covers its end at (0.92, 0.26).
        val head = Path().apply {
            moveTo(point(0.96f, 0.22f).x, point(0.96f, 0.22f).y)
            lineTo(point(0.62f, 0.22f).x, point(0.62f, 0.22f).y)
            lineTo(point(0.96f, 0.56f).x, point(0.96f, 0.56f).y)
            close()
        }
        drawPath(head, color)
    }
}

@Composable
fun BugIcon(color: Color, modifier: Modifier = Modifier) {
    Canvas(modifier = modifier) {
        val unit = minOf(size.width, size.height)
        val left = (size.width - unit) / 2f
        val top = (size.height - unit) / 2f
        fun point(x: Float, y: Float) = Offset(left + x * unit, top + y * unit)

        val legWidth = unit * 0.10f
        // The right legs mirror the left ones (x becomes 1 − x). Change them in pairs to keep the
        // bug symmetric.
        listOf(
            point(0.06f, 0.36f) to point(0.26f, 0.46f),
            point(0.04f, 0.6f) to point(0.24f, 0.6f),
            point(0.08f, 0.84f) to point(0.27f, 0.72f),
            point(0.94f, 0.36f) to point(0.74f, 0.46f),
            point(0.96f, 0.6f) to point(0.76f, 0.6f),
            point(0.92f, 0.84f) to point(0.73f, 0.72f)
        ).forEach { (start, end) ->
            drawLine(color, start, end, strokeWidth = legWidth, cap = StrokeCap.Round)
        }

        drawLine(
            color,
            point(0.34f, 0.12f),
            point(0.42f, 0.26f),
            strokeWidth = legWidth,
            cap = StrokeCap.Round
        )
        drawLine(
            color,
            point(0.66f, 0.12f),
            point(0.58f, 0.26f),
            strokeWidth = legWidth,
            cap = StrokeCap.Round
        )

        // The body is drawn last, over the inner ends of the legs. With a translucent colour the
        // overlaps show darker.
        drawPath(
            Path().apply {
                addOval(
                    Rect(
                        left + unit * 0.24f,
                        top + unit * 0.22f,
                        left + unit * 0.76f,
                        top + unit * 0.90f
                    )
                )
            },
            color
        )
    }
}
