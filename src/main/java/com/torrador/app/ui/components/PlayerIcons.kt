package com.torrador.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

/** The 24×24 design grid every custom player icon is drawn on. */
private fun DrawScope.gridScale(): Float = size.minDimension / 24f

/**
 * This is applied after solidFade, so the description sits outside the faded layer.
 */
private fun Modifier.iconSemantics(contentDescription: String?): Modifier =
    if (contentDescription != null) {
        // A null description adds no semantics node. mergeDescendants is false, so this node does
        // not absorb its children's semantics.
        semantics(mergeDescendants = false) { this.contentDescription = contentDescription }
    } else {
        this
    }

/** Apply the caller's alpha as a single offscreen layer (no-op when opaque). */
private fun Modifier.solidFade(alpha: Float): Modifier =
    if (alpha >= 1f) this
    else graphicsLayer(alpha = alpha, compositingStrategy = CompositingStrategy.Offscreen)

/** Skip-next: forward triangle with a trailing bar. [tint] carries the dimming alpha. */
@Composable
fun SkipNextIcon(tint: Color, modifier: Modifier = Modifier, contentDescription: String? = null) {
    // Fill and stroke overlap along the triangle's edges. They are drawn opaque here and faded
    // once by the layer, so the overlap does not come out darker than the rest.
    val solid = tint.copy(alpha = 1f)
    // solidFade takes the caller's alpha from tint. When tint is already opaque, no offscreen
    // layer is allocated.
    Canvas(modifier.solidFade(tint.alpha).iconSemantics(contentDescription)) {
        val k = gridScale()
        // Triangle 6,5 → 6,19 → 15.5,12.
        val arrowSpan = Path().apply {
            moveTo(6f * k, 5f * k)
            lineTo(6f * k, 19f * k)
            lineTo(15.5f * k, 12f * k)
            close()
        }

        // Fill plus a round-joined stroke so the corners come out soft.
        drawPath(arrowSpan, solid)
        // The stroke reaches 0.9 units past every edge, so the tip at x 15.5 ends near 16.4, just
        // short of the bar at 16.5.
        drawPath(arrowSpan, solid, style = Stroke(width = 1.8f * k, join = StrokeJoin.Round))

        // Terminal bar: x 16.5–18.9, y 5–19.
        drawRoundRect(
            solid,
            topLeft = Offset(16.5f * k, 5f * k),
            size = Size(2.4f * k, 14f * k),
            cornerRadius = CornerRadius(1.2f * k)
        )
    }
}

@Composable
fun SkipPreviousIcon(tint: Color, modifier: Modifier = Modifier, contentDescription: String? = null) {
    // Each x is 24 minus its SkipNextIcon counterpart: 18.9→5.1, 15.5→8.5, 6→18.
    val solid = tint.copy(alpha = 1f)
    Canvas(modifier.solidFade(tint.alpha).iconSemantics(contentDescription)) {
        val k = gridScale()
        // Mirror of SkipNextIcon: leading bar x 5.1–7.5, then the backward triangle.
        drawRoundRect(
            solid,
            topLeft = Offset(5.1f * k, 5f * k),
            size = Size(2.4f * k, 14f * k),
            cornerRadius = CornerRadius(1.2f * k)
        )
        val arrowSpan = Path().apply {
            moveTo(18f * k, 5f * k)
            lineTo(18f * k, 19f * k)
            lineTo(8.5f * k, 12f * k)
            close()
        }
        drawPath(arrowSpan, solid)
        // Round join, like SkipNextIcon.
        drawPath(arrowSpan, solid, style = Stroke(width = 1.8f * k, join = StrokeJoin.Round))
    }
}

// One shuffle line in grid units: from startY at the left to endY at the
// right, ending in an arrowhead.
private fun DrawScope.shuffleLine(k: Float, startY: Float, endY: Float) = Path().apply {
    moveTo(3f * k, startY * k)
    lineTo(7f * k, startY * k)
    lineTo(15.5f * k, endY * k)
    lineTo(20.5f * k, endY * k)
    // moveTo starts a separate subpath, so the arrowhead arms are not joined to the line's end.
    moveTo(18f * k, (endY - 2.5f) * k)
    lineTo(20.5f * k, endY * k)
    lineTo(18f * k, (endY + 2.5f) * k)
}

/** Shuffle: two arrow lines; [cross] 0 draws them parallel, 1 crossed. */
@Composable
fun ShuffleIcon(
    tint: Color,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    cross: Float = 1f
) {
    Canvas(modifier.iconSemantics(contentDescription)) {
        val k = gridScale()
        val stroke = Stroke(2f * k, cap = StrokeCap.Round, join = StrokeJoin.Round)
        // One line leaves the top row (y7), one the bottom row (y17); [cross]
        // bends each toward the other's row.
        drawPath(shuffleLine(k, startY = 7f, endY = 7f + cross * 10f), tint, style = stroke)
        // The ends move linearly. At cross 0.5 both lines finish at y12, and at cross 1 they swap
        // rows (7→17, 17→7).
        drawPath(shuffleLine(k, startY = 17f, endY = 17f - cross * 10f), tint, style = stroke)
    }
}

/** Repeat: two arrows rotated by [spin] degrees about the center; [one]
 *  (0..1) scales and fades in the "1" badge. */
@Composable
fun RepeatIcon(
    tint: Color,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    spin: Float = 0f,
    one: Float = 0f
) {
    Canvas(modifier.iconSemantics(contentDescription)) {
        val k = gridScale()
        val stroke = Stroke(2f * k, cap = StrokeCap.Round, join = StrokeJoin.Round)
        // Rotate the arrows about the canvas center.
        val savedSize = drawContext.size
        drawContext.canvas.save()
        try {
            // The two arrows are point-symmetric about (12,12). A spin of 180 maps the upper start
            // (4,12.5) onto the lower start (20,11.5), so the icon looks the same.
            drawContext.transform.rotate(spin, pivot = center)
            // Top arrow: (4,12.5) up to (4,10), curve to (7,7), right to the tip at (18.5,7).
            val upper = Path().apply {
                moveTo(4f * k, 12.5f * k)
                lineTo(4f * k, 10f * k)
                cubicTo(4f * k, 8.3f * k, 5.3f * k, 7f * k, 7f * k, 7f * k)
                lineTo(18.5f * k, 7f * k)
                moveTo(16f * k, 4.5f * k)
                lineTo(18.5f * k, 7f * k)
                lineTo(16f * k, 9.5f * k)
            }
            drawPath(upper, tint, style = stroke)

            // Bottom arrow: (20,11.5) down to (20,14), curve to (17,17), left to the tip at (5.5,17).
            val lower = Path().apply {
                moveTo(20f * k, 11.5f * k)
                lineTo(20f * k, 14f * k)
                cubicTo(20f * k, 15.7f * k, 18.7f * k, 17f * k, 17f * k, 17f * k)
                lineTo(5.5f * k, 17f * k)
                moveTo(8f * k, 14.5f * k)
                lineTo(5.5f * k, 17f * k)
                lineTo(8f * k, 19.5f * k)
            }
            drawPath(lower, tint, style = stroke)
        } finally {
            drawContext.canvas.restore()
            // The size is reset together with the canvas state, so the badge below is drawn
            // against the original bounds.
            drawContext.size = savedSize
        }

        // The "1" badge between the arrows, scaled about the center and faded in by [one].
        if (one > 0f) {
            val t = one.coerceAtLeast(0f)
            val savedBadgeSize = drawContext.size
            drawContext.canvas.save()
            try {
                // The scale is not capped. A value of one above 1 grows the badge past its place,
                // while the alpha below stops at the tint's own alpha.
                drawContext.transform.scale(t, t, pivot = center)
                val mono = Path().apply {
                    moveTo(10.9f * k, 10.4f * k)
                    lineTo(12.3f * k, 9.4f * k)
                    lineTo(12.3f * k, 14.6f * k)
                }
                // The badge alpha is tint.alpha times one, clamped to 0..1. At one = 0.5 with an
                // opaque tint, the badge is half visible.
                drawPath(
                    mono,
                    tint.copy(alpha = tint.alpha * one.coerceIn(0f, 1f)),
                    style = Stroke(1.7f * k, cap = StrokeCap.Round, join = StrokeJoin.Round)
                )
            } finally {
                drawContext.canvas.restore()
                drawContext.size = savedBadgeSize
            }
        }
    }
}

/** Follow-artist: a person with a plus, or with a check mark when [isFollowing]. */
@Composable
fun FollowArtistIcon(
    tint: Color,
    isFollowing: Boolean,
    modifier: Modifier = Modifier,
    contentDescription: String? = null
) {
    Canvas(modifier.iconSemantics(contentDescription)) {
        val k = gridScale()
        // The plus arms below reuse this width, so they match the head and the check.
        val stroke = Stroke(width = 1.9f * k, cap = StrokeCap.Round, join = StrokeJoin.Round)
        // Head: center (9.5,8), r3.4; shoulders: upper half of the 12×10 oval at (3.5,13).
        drawCircle(tint, radius = 3.4f * k, center = Offset(9.5f * k, 8f * k), style = stroke)
        drawArc(
            tint, startAngle = 180f, sweepAngle = 180f, useCenter = false,
            topLeft = Offset(3.5f * k, 13f * k), size = Size(12f * k, 10f * k), style = stroke
        )

        if (isFollowing) {
            // Check: (16.5,8) → (18.5,10) → (22.5,5.5).
            val check = Path().apply {
                moveTo(16.5f * k, 8f * k)
                lineTo(18.5f * k, 10f * k)
                lineTo(22.5f * k, 5.5f * k)
            }
            drawPath(check, tint, style = stroke)
        } else {
            // Plus: horizontal (16,8 → 22,8) and vertical (19,5 → 19,11) arms.
            drawLine(
                tint,
                Offset(16f * k, 8f * k),
                Offset(22f * k, 8f * k),
                strokeWidth = stroke.width, cap = StrokeCap.Round
            )
            drawLine(
                tint,
                Offset(19f * k, 5f * k),
                Offset(19f * k, 11f * k),
                strokeWidth = stroke.width, cap = StrokeCap.Round
            )
        }
    }
}

/** More ellipsis — three dots on the y=12 row (grid units). */
@Composable
fun MoreHorizIcon(tint: Color, modifier: Modifier = Modifier, contentDescription: String? = null) {
    Canvas(modifier.iconSemantics(contentDescription)) {
        val k = gridScale()
        // The dots are 7 units apart, centred on x 12.
        for (x in listOf(5f, 12f, 19f)) {
            drawCircle(tint, radius = 1.9f * k, center = Offset(x * k, 12f * k))
        }
    }
}

/** QueueMusic: a 24-unit vector path, parsed once and scaled onto the icon bounds. */
@Composable
fun QueueMusicIcon(tint: Color, modifier: Modifier = Modifier, contentDescription: String? = null) {
    // remember has no keys, so the path is parsed only once per call site, in 24-unit coordinates.
    val path = androidx.compose.runtime.remember {
        androidx.compose.ui.graphics.vector.PathParser().parsePathString(
            "M14 6H4c-.55 0-1 .45-1 1s.45 1 1 1h10c.55 0 1-.45 1-1s-.45-1-1-1zm0 4H4c-.55 0-1 .45-1 1s.45 1 1 1h10c.55 0 1-.45 1-1s-.45-1-1-1zM4 16h6c.55 0 1-.45 1-1s-.45-1-1-1H4c-.55 0-1 .45-1 1s.45 1 1 1zM19 6c-1.1 0-2 .9-2 2v6.18c-.31-.11-.65-.18-1-.18-1.84 0-3.28 1.64-2.95 3.54.21 1.21 1.2 2.2 2.41 2.41 1.9.33 3.54-1.11 3.54-2.95V8h2c.55 0 1-.45 1-1s-.45-1-1-1h-2z"
        ).toPath()
    }
    Canvas(modifier.iconSemantics(contentDescription)) {
        // This is the same factor as gridScale.
        val unit = size.minDimension / 24f
        val pivot = androidx.compose.ui.geometry.Offset.Zero
        val savedSize = drawContext.size
        drawContext.canvas.save()
        try {
            // The scale pivots on the top-left origin, where the path's coordinates start. On a
            // non-square canvas the icon sits top-left at the short side's size, like the other
            // icons here.
            drawContext.transform.scale(unit, unit, pivot)
            drawPath(path, tint)
        } finally {
            drawContext.canvas.restore()
            drawContext.size = savedSize
        }
    }
}

/** Lyrics — four text lines plus two slanted marks at the top right. */
@Composable
fun LyricsIcon(tint: Color, modifier: Modifier = Modifier, contentDescription: String? = null) {
    Canvas(modifier.iconSemantics(contentDescription)) {
        val k = gridScale()
        // Each Triple is (startX, endX, y) in grid units.
        for ((startX, endX, y) in listOf(
            Triple(3f, 12.5f, 8f),
            Triple(3f, 17f, 12f),
            Triple(3f, 14f, 16f),
            Triple(3f, 18.5f, 20f)
        )) {
            drawLine(
                tint,
                Offset(startX * k, y * k),
                Offset(endX * k, y * k),
                strokeWidth = 1.9f * k,
                cap = StrokeCap.Round
            )
        }
        // Two short slanted strokes, y 5–8.4, each leaning 1.1 units left.
        for (x in listOf(15.6f, 18.6f)) {
            drawLine(
                tint,
                Offset(x * k, 5f * k),
                Offset((x - 1.1f) * k, 8.4f * k),
                strokeWidth = 1.9f * k,
                cap = StrokeCap.Round
            )
        }
    }
}
