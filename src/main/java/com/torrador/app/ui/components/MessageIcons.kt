/*
 * Draws a set of small single-color icons straight onto a Compose Canvas, with every glyph laid
 * out on a fixed design grid and scaled to the canvas. The parsed chat bubble uses a 256-unit grid
 * and the hand-built shapes use 24 units, each coordinate multiplied by a scale factor derived
 * from the canvas size. Accessibility labels all go through iconSemantics, which is the only code
 * the icons share. MessageTicks chooses its own label and tint from the read flag instead of
 * taking them from the caller.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.graphics.vector.toPath
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

/**
 * A null label returns the modifier unchanged, so the canvas carries no content description; any
 * non-null label is attached as given.
 */
private fun Modifier.iconSemantics(label: String?): Modifier =
    if (label == null) this else semantics { contentDescription = label }

/** Filled chat-bubble glyph with three dots, drawn on a 256-unit grid. */
@Composable
fun MessagesIcon(
    tint: Color,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
) {
    // remember keeps the parsed path across recompositions so the string is parsed once rather
    // than on every draw. EvenOdd fill makes the three dot circles, which lie inside the bubble
    // outline, come out as holes instead of solid fill.
    val bubblesPath = remember {
        PathParser()
            .parsePathString(
                "M128,24A104,104,0,0,0,36.18,176.88L24.83,210.93a16,16,0,0,0,20.24," +
                    "20.24l34.05-11.35A104,104,0,1,0,128,24ZM84,140a12,12,0,1,1,12-12A12," +
                    "12,0,0,1,84,140Zm44,0a12,12,0,1,1,12-12A12,12,0,0,1,128,140Zm44," +
                    "0a12,12,0,1,1,12-12A12,12,0,0,1,172,140Z",
            )
            .toPath()
            .apply { fillType = PathFillType.EvenOdd }
    }
    Canvas(modifier.iconSemantics(contentDescription)) {
        // Using the smaller side keeps the glyph square and whole on a non-square canvas; a 48x32
        // canvas gives 32/256 = 0.125, so the glyph is drawn 32x32.
        val scale = size.minDimension / 256f
        // Scaling about Offset.Zero anchors the glyph at the top-left corner instead of shrinking
        // it toward the canvas centre.
        withTransform({ scale(scale, scale, pivot = Offset.Zero) }) {
            drawPath(bubblesPath, tint)
        }
    }
}

/** Outlined speech bubble. */
@Composable
fun SpeechBubbleIcon(
    tint: Color,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
) {
    Canvas(modifier.iconSemantics(contentDescription)) {
        val scale = size.minDimension / 24f
        // On a 48-pixel canvas scale is 2, so the stroke is 3.6 pixels wide and keeps the same
        // weight relative to the glyph at any size.
        val strokeWidth = 1.8f * scale
        val bubbleStroke = Stroke(
            width = strokeWidth,
            cap = StrokeCap.Round,
            join = StrokeJoin.Round,
        )
        // The outline starts at the tail, runs down to its tip at (5.2, 21.2) and back up, then
        // goes clockwise around the rounded corners.
        val bubble = Path().apply {
            moveTo(7.4f * scale, 18.4f * scale)
            lineTo(5.2f * scale, 21.2f * scale)
            lineTo(5.2f * scale, 18.4f * scale)
            cubicTo(
                3.6f * scale,
                18.4f * scale,
                2.6f * scale,
                17.2f * scale,
                2.6f * scale,
                15.6f * scale,
            )
            lineTo(2.6f * scale, 6.6f * scale)
            cubicTo(
                2.6f * scale,
                5.0f * scale,
                3.8f * scale,
                3.8f * scale,
                5.4f * scale,
                3.8f * scale,
            )
            lineTo(18.6f * scale, 3.8f * scale)
            cubicTo(
                20.2f * scale,
                3.8f * scale,
                21.4f * scale,
                5.0f * scale,
                21.4f * scale,
                6.6f * scale,
            )
            lineTo(21.4f * scale, 15.6f * scale)
            cubicTo(
                21.4f * scale,
                17.2f * scale,
                20.2f * scale,
                18.4f * scale,
                18.6f * scale,
                18.4f * scale,
            )
            // close() draws the bottom edge from the bottom-right corner back to the tail's
            // starting point, so that edge needs no explicit lineTo.
            close()
        }
        drawPath(bubble, tint, style = bubbleStroke)
    }
}

@Composable
fun FilterIcon(
    tint: Color,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
) {
    Canvas(modifier.iconSemantics(contentDescription)) {
        val scale = size.minDimension / 24f

        // Each pair is (line y, knob x) on the 24 grid; at scale 1 the first slider runs from x
        // 3.6 to 20.4 at y 7.2, with its knob centred at x 15.5.
        listOf(7.2f to 15.5f, 12f to 9f, 16.8f to 13.5f)
            .forEach { (lineY, knobX) ->
                val y = lineY * scale
                drawLine(
                    color = tint,
                    start = Offset(3.6f * scale, y),
                    end = Offset(20.4f * scale, y),
                    strokeWidth = 1.7f * scale,
                    cap = StrokeCap.Round,
                )
                // The filled knob is drawn after its line so it covers the stroke underneath.
                drawCircle(
                    color = tint,
                    radius = 2.3f * scale,
                    center = Offset(knobX * scale, y),
                )
            }
    }
}

@Composable
fun PeopleIcon(
    tint: Color,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
) {
    Canvas(modifier.iconSemantics(contentDescription)) {
        val scale = size.minDimension / 24f
        val strokeWidth = 1.8f * scale
        val stroke = Stroke(
            width = strokeWidth,
            cap = StrokeCap.Round,
            join = StrokeJoin.Round,
        )

        // The head is a closed circle, so its stroke needs no cap or join settings.
        drawCircle(
            color = tint,
            radius = 3.3f * scale,
            center = Offset(9.2f * scale, 8.2f * scale),
            style = Stroke(width = strokeWidth),
        )

        // Two cubics make a shoulder arc from x 2.8 to 15.6 whose top sits at y 13.4, below the
        // head centre at x 9.2. The path is left open so only the curve is stroked.
        val primaryPerson = Path().apply {
            moveTo(2.8f * scale, 19.2f * scale)
            cubicTo(
                2.8f * scale,
                15.6f * scale,
                5.7f * scale,
                13.4f * scale,
                9.2f * scale,
                13.4f * scale,
            )
            cubicTo(
                12.7f * scale,
                13.4f * scale,
                15.6f * scale,
                15.6f * scale,
                15.6f * scale,
                19.2f * scale,
            )
        }
        drawPath(primaryPerson, tint, style = stroke)

        val secondPerson = Path().apply {
            moveTo(16.4f * scale, 5.4f * scale)
            cubicTo(
                18.6f * scale,
                5.9f * scale,
                19.9f * scale,
                8f * scale,
                19.4f * scale,
                10.1f * scale,
            )
            cubicTo(
                19f * scale,
                11.7f * scale,
                17.7f * scale,
                12.9f * scale,
                16.2f * scale,
                13.1f * scale,
            )
            // moveTo starts a separate subpath, so the partial head arc and the shoulder arc of
            // the second figure are not joined by a line.
            moveTo(18f * scale, 14.2f * scale)
            cubicTo(
                20.2f * scale,
                15.1f * scale,
                21.4f * scale,
                17f * scale,
                21.4f * scale,
                19.2f * scale,
            )
        }
        drawPath(secondPerson, tint, style = stroke)
    }
}

@Composable
fun EnvelopeIcon(
    tint: Color,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
) {
    Canvas(modifier.iconSemantics(contentDescription)) {
        val scale = size.minDimension / 24f
        val strokeWidth = 1.8f * scale
        // The body spans x 2.6 to 21.4 and y 5.2 to 18.8, leaving margins of about 2.6 and 5.2
        // units.
        drawRoundRect(
            color = tint,
            topLeft = Offset(2.6f * scale, 5.2f * scale),
            size = Size(18.8f * scale, 13.6f * scale),
            cornerRadius = CornerRadius(3.2f * scale, 3.2f * scale),
            style = Stroke(width = strokeWidth),
        )
        // The flap is an open V whose point at (12, 13.2) is rounded by the StrokeJoin.Round
        // stroke.
        val flap = Path().apply {
            moveTo(3.6f * scale, 7.4f * scale)
            lineTo(12f * scale, 13.2f * scale)
            lineTo(20.4f * scale, 7.4f * scale)
        }
        drawPath(
            flap,
            tint,
            style = Stroke(
                width = strokeWidth,
                cap = StrokeCap.Round,
                join = StrokeJoin.Round,
            ),
        )
    }
}

@Composable
fun MessageTicks(
    read: Boolean,
    sentTint: Color,
    readTint: Color,
    modifier: Modifier = Modifier,
) {
    // The label is fixed to the English words "Read" or "Sent" and cannot be set by the caller.
    Canvas(modifier.iconSemantics(if (read) "Read" else "Sent")) {
        // Unlike the other icons, scale comes from width alone. The ticks reach y 12.6 on the
        // grid, so a 24-wide canvas needs about 12.6 of height to contain them.
        val scale = size.width / 24f
        val tint = if (read) readTint else sentTint
        val stroke = Stroke(
            width = 2f * scale,
            cap = StrokeCap.Round,
            join = StrokeJoin.Round,
        )
        val first = Path().apply {
            moveTo(2f * scale, 8.6f * scale)
            lineTo(6.2f * scale, 12.6f * scale)
            lineTo(14.2f * scale, 3.6f * scale)
        }
        // The second tick repeats the first, shifted 4.4 units right (long leg from x 10.6 instead
        // of 6.2). Its short leg is only a 0.2-unit stub, so mostly its long stroke shows.
        val second = Path().apply {
            moveTo(10.4f * scale, 12.4f * scale)
            lineTo(10.6f * scale, 12.6f * scale)
            lineTo(18.6f * scale, 3.6f * scale)
        }
        drawPath(first, tint, style = stroke)
        drawPath(second, tint, style = stroke)
    }
}
