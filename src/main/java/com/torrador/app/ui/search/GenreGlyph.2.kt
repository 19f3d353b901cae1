/*
 * Draws each genre glyph as vector shapes on a Compose Canvas, picking the drawing code with a
 * when over the GenreGlyph value. Every coordinate and size is a fraction of d, the canvas's
 * smaller side, measured from the top-left origin. On a non-square canvas the icon therefore fills
 * the top-left d×d square and leaves the extra length empty. Outlines and lines share one stroke
 * width, while the horns, equalizer, note head, moon and film holes are filled shapes.
 */
package com.torrador.app.ui.search

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate

/** Draws the icon for a [GenreGlyph] on a Canvas, scaled to the smaller side of the available space. */
@Composable
fun GenreGlyphIcon(glyph: GenreGlyph, color: Color, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        // For example, a 48×32 canvas gives d = 32, so the glyph occupies the left 32×32 square.
        val d = size.minDimension
        // Stroke width is 7.5% of d (d = 40 gives 3 px), and the same value is passed to drawLine
        // so lines match the outlined shapes.
        val sw = d * 0.075f
        val stroke = Stroke(width = sw)
        when (glyph) {
            GenreGlyph.CAP -> { // graduation cap
                val top = Path().apply {
                    // A start of 180° and sweep of 180° trace the upper half of the ellipse, from
                    // its left point (0.2, 0.5) over the top to its right point (0.76, 0.5).
                    arcTo(Rect(Offset(d * 0.2f, d * 0.24f), Size(d * 0.56f, d * 0.52f)), 180f, 180f, true)
                    // From the arc's right end, the brim runs outward to 0.88, curves down to 0.6,
                    // then returns left to 0.2; the path is never closed.
                    lineTo(d * 0.88f, d * 0.5f)
                    quadraticTo(d * 0.88f, d * 0.6f, d * 0.74f, d * 0.6f)
                    lineTo(d * 0.2f, d * 0.6f)
                }
                drawPath(top, color, style = stroke)
            }
            GenreGlyph.MIC -> { // microphone
                drawRoundRect(color, Offset(d * 0.38f, d * 0.14f), Size(d * 0.24f, d * 0.42f), CornerRadius(d * 0.12f), style = stroke)
                // A start of 0° and sweep of 180° give the lower half of this ellipse, whose
                // lowest point (0.5, 0.72) is where the stand line on the next draw begins.
                val base = Path().apply { arcTo(Rect(Offset(d * 0.28f, d * 0.34f), Size(d * 0.44f, d * 0.38f)), 0f, 180f, true) }
                drawPath(base, color, style = stroke)
                drawLine(color, Offset(d * 0.5f, d * 0.72f), Offset(d * 0.5f, d * 0.88f), strokeWidth = sw)
            }
            GenreGlyph.GUITAR -> { // guitar
                // The larger lower circle and the smaller upper circle overlap to form the body
                // outline.
                drawCircle(color, radius = d * 0.2f, center = Offset(d * 0.4f, d * 0.66f), style = stroke)
                drawCircle(color, radius = d * 0.145f, center = Offset(d * 0.505f, d * 0.475f), style = stroke)
                drawLine(color, Offset(d * 0.56f, d * 0.42f), Offset(d * 0.82f, d * 0.16f), strokeWidth = sw)
                drawLine(color, Offset(d * 0.76f, d * 0.1f), Offset(d * 0.88f, d * 0.22f), strokeWidth = sw)
            }
            GenreGlyph.HORNS -> { // metal horns
                // Corner radius is half the bar's width, which fully rounds the narrow ends; the
                // 0.40×0.40 palm gets radius 0.2 and becomes a filled circle.
                fun bar(x: Float, y: Float, w: Float, h: Float) =
                    drawRoundRect(color, Offset(d * x, d * y), Size(d * w, d * h), CornerRadius(d * w / 2f))
                bar(0.30f, 0.46f, 0.40f, 0.40f) // palm
                bar(0.335f, 0.08f, 0.125f, 0.46f) // index
                bar(0.565f, 0.18f, 0.125f, 0.38f) // pinky
                bar(0.415f, 0.38f, 0.115f, 0.18f) // middle (folded)
                bar(0.505f, 0.39f, 0.115f, 0.18f) // ring (folded)
                bar(0.415f, 0.80f, 0.19f, 0.20f) // wrist
                // Only the thumb is drawn inside this block, tilted 18° counterclockwise about a
                // point near the palm's left edge.
                rotate(-18f, pivot = Offset(d * 0.27f, d * 0.56f)) {
                    bar(0.16f, 0.505f, 0.22f, 0.115f) // thumb
                }
            }
            GenreGlyph.WAVE -> { // equalizer
                val bars = listOf(0.34f, 0.62f, 0.86f, 0.48f, 0.70f, 0.30f)
                val bw = d * 0.085f
                // Six bars of 0.085d take 0.51d, so the remaining 0.25d of the 0.76d span is split
                // into five gaps of 0.05d, running from 0.12d to 0.88d.
                val gap = (d * 0.76f - bw * bars.size) / (bars.size - 1)
                bars.forEachIndexed { i, h ->
                    val bh = h * d * 0.72f
                    // Bottoms align at 0.86d and heights scale by 0.72d; the 0.86 bar is 0.6192d
                    // tall, so its top sits near 0.24d.
                    drawRoundRect(color, Offset(d * 0.12f + i * (bw + gap), d * 0.86f - bh), Size(bw, bh), CornerRadius(bw / 2f))
                }
            }
            GenreGlyph.DRUM -> { // drum
                drawOval(color, Offset(d * 0.16f, d * 0.20f), Size(d * 0.68f, d * 0.26f), style = stroke)
                // The side lines run from the top ellipse's mid-height (0.20 + 0.13 = 0.33) to the
                // bottom ellipse's mid-height (0.50 + 0.13 = 0.63).
                drawLine(color, Offset(d * 0.16f, d * 0.33f), Offset(d * 0.16f, d * 0.63f), strokeWidth = sw)
                drawLine(color, Offset(d * 0.84f, d * 0.33f), Offset(d * 0.84f, d * 0.63f), strokeWidth = sw)
                // Only the front (lower) half of the bottom ellipse is drawn, so the shell's back
                // edge stays hidden.
                val shell = Path().apply { arcTo(Rect(Offset(d * 0.16f, d * 0.50f), Size(d * 0.68f, d * 0.26f)), 0f, 180f, true) }
                drawPath(shell, color, style = stroke)
                drawLine(color, Offset(d * 0.33f, d * 0.36f), Offset(d * 0.42f, d * 0.68f), strokeWidth = sw)
                drawLine(color, Offset(d * 0.67f, d * 0.36f), Offset(d * 0.58f, d * 0.68f), strokeWidth = sw)
            }
            GenreGlyph.KEYS -> { // piano keys
                drawRoundRect(color, Offset(d * 0.12f, d * 0.28f), Size(d * 0.76f, d * 0.44f), CornerRadius(d * 0.05f), style = stroke)
                // The dividers stop at 0.54d, partway down the 0.28d–0.72d frame.
                listOf(0.30f, 0.45f, 0.62f, 0.77f).forEach { x ->
                    drawLine(color, Offset(d * x, d * 0.28f), Offset(d * x, d * 0.54f), strokeWidth = sw)
                }
            }
            GenreGlyph.NOTE -> { // music note
                drawOval(color, Offset(d * 0.22f, d * 0.60f), Size(d * 0.28f, d * 0.22f))
                // The stem's x of 0.50 is the head's right edge (0.22 + 0.28), and it starts at
                // the head's centre height of 0.71.
                drawLine(color, Offset(d * 0.50f, d * 0.71f), Offset(d * 0.50f, d * 0.20f), strokeWidth = sw)
                val flag = Path().apply { moveTo(d * 0.50f, d * 0.20f); quadraticTo(d * 0.74f, d * 0.26f, d * 0.72f, d * 0.46f) }
                drawPath(flag, color, style = stroke)
            }
            GenreGlyph.MOON -> { // moon
                val disc = Path().apply { addOval(Rect(Offset(d * 0.18f, d * 0.18f), Size(d * 0.64f, d * 0.64f))) }
                val cut = Path().apply { addOval(Rect(Offset(d * 0.36f, d * 0.10f), Size(d * 0.62f, d * 0.62f))) }
                // Subtracting the larger up-right disc leaves a crescent along the lower-left of
                // the first disc, which is then filled.
                val moon = Path().apply { op(disc, cut, PathOperation.Difference) }
                drawPath(moon, color)
            }
            GenreGlyph.FILM -> { // film strip
                drawRoundRect(color, Offset(d * 0.14f, d * 0.24f), Size(d * 0.72f, d * 0.52f), CornerRadius(d * 0.05f), style = stroke)
                listOf(0.36f, 0.50f, 0.64f).forEach { y ->
                    drawCircle(color, d * 0.035f, Offset(d * 0.24f, d * y))
                    drawCircle(color, d * 0.035f, Offset(d * 0.76f, d * y))
                }
            }
            GenreGlyph.FLASK -> { // flask
                // The open outline descends the left neck, rounds the base corners and climbs the
                // right neck; the rim line below is wider than the neck (0.36–0.64 vs 0.42–0.58).
                val flask = Path().apply {
                    moveTo(d * 0.42f, d * 0.16f)
                    lineTo(d * 0.42f, d * 0.40f)
                    lineTo(d * 0.20f, d * 0.78f)
                    quadraticTo(d * 0.16f, d * 0.86f, d * 0.26f, d * 0.86f)
                    lineTo(d * 0.74f, d * 0.86f)
                    quadraticTo(d * 0.84f, d * 0.86f, d * 0.80f, d * 0.78f)
                    lineTo(d * 0.58f, d * 0.40f)
                    lineTo(d * 0.58f, d * 0.16f)
                }
                drawPath(flask, color, style = stroke)
                drawLine(color, Offset(d * 0.36f, d * 0.16f), Offset(d * 0.64f, d * 0.16f), strokeWidth = sw)
            }
            GenreGlyph.GLOBE -> { // globe
                drawCircle(color, radius = d * 0.32f, center = Offset(d * 0.5f, d * 0.5f), style = stroke)
                // The equator spans exactly the circle's diameter, 0.18 to 0.82, and the meridian
                // oval shares the circle's 0.64 height.
                drawLine(color, Offset(d * 0.18f, d * 0.5f), Offset(d * 0.82f, d * 0.5f), strokeWidth = sw)
                drawOval(color, Offset(d * 0.34f, d * 0.18f), Size(d * 0.32f, d * 0.64f), style = stroke)
            }
        }
    }
}
