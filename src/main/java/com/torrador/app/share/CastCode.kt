package com.torrador.app.share

import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.encoder.Encoder
import kotlin.math.hypot
import kotlin.math.min

/**
 * Builds the geometry of a styled QR code: finder eyes and alignment marks as rings with pupils,
 * every other dark module as a round dot, and an optional clear hub in the centre for a logo.
 *
 * Coordinates are in module units (module `i` spans `[i, i+1]`).
 */
object CastCode {

    private const val PICTURE = 0.26f      // logo hub diameter as a fraction of the grid
    private const val PICTURE_MARGIN = 0.6f

    const val DOT = 0.43f                   // data dot radius, in modules

    /** Distance from the symbol's centre to the inner edge of the finder eyes. */
    private fun reach(width: Int) = width / 2f - 7f

    sealed interface Shape {
        data class Ring(val outer: Box, val inner: Box, val eye: Boolean) : Shape
        data class Pupil(val box: Box, val eye: Boolean) : Shape
        data class Dot(val cx: Float, val cy: Float, val r: Float) : Shape
    }

    data class Layout(val size: Int, val shapes: List<Shape>, val pictureRadius: Float)
    data class Box(val left: Float, val top: Float, val right: Float, val bottom: Float, val radius: Float)

    /**
     * @param withPicture reserve a clear hub in the centre for a logo picture.
     */
    fun layout(text: String, withPicture: Boolean = true): Layout {
        val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8")
        // Prefer error correction level H. If that needs version 7 or above, fall back to Q
        // when Q fits below version 7; otherwise keep the H symbol.
        val qr = Encoder.encode(text, ErrorCorrectionLevel.H, hints).let { h ->
            if (h.version.versionNumber >= 7) Encoder.encode(text, ErrorCorrectionLevel.Q, hints)
                .takeIf { it.version.versionNumber < 7 } ?: h
            else h
        }
        val m = qr.matrix
        val width = m.width
        val shapes = mutableListOf<Shape>()

        // Eyes
        val atEyes = listOf(0 to 0, width - 7 to 0, 0 to width - 7)
        for ((ex, ey) in atEyes) {
            val r = 2.3f
            shapes += Shape.Ring(
                Box(ex.f(), ey.f(), ex + 7f, ey + 7f, r),
                Box(ex + 1f, ey + 1f, ex + 6f, ey + 6f, r - .85f), eye = true)
            shapes += Shape.Pupil(Box(ex + 2f, ey + 2f, ex + 5f, ey + 5f, r - 1.25f), eye = true)
        }

        // Alignment marks (those overlapping a finder eye are skipped)
        val positions = qr.version.alignmentPatternCenters
        val marks = buildList {
            for (y in positions)
                for (x in positions) {
                    // Skips any centre inside a finder corner region. At width 25 with centres 6
                    // and 18, only (18, 18) is kept.
                    if ((x > 8 || y > 8) && (x < width - 9 || y > 8) && (x > 8 || y < width - 9))
                        add(x to y)
                }
        }
        for ((ax, ay) in marks) {
            val r = 1.5f
            shapes += Shape.Ring(
                Box(ax - 2f, ay - 2f, ax + 3f, ay + 3f, r),
                Box(ax - 1f, ay - 1f, ax + 2f, ay + 2f, r - .7f), eye = false)
            // The pupil covers only the centre module, inset 0.08 on each side, with a corner
            // radius of 0.42.
            shapes += Shape.Pupil(Box(ax + .08f, ay + .08f, ax + .92f, ay + .92f, r - 1.08f), eye = false)
        }

        // ── How big may the logo hub be? Keep a margin between the hub and the nearest
        // alignment mark and the finder eyes so scanners can separate them.
        val c = width / 2f
        /**
         * Distance from the grid centre to the nearest edge of each mark's 5×5 box, which is zero
         * if the centre lies inside it. With no marks (version 1) this becomes Float.MAX_VALUE, so
         * only the eyes and the 26% cap limit the hub.
         */
        val nearestMarkDistance = marks.minOfOrNull { (ax, ay) ->
            val left = ax - 2f; val right = ax + 3f; val top = ay - 2f; val bottom = ay + 3f
            val dx = maxOf(0f, left - c, c - right); val dy = maxOf(0f, top - c, c - bottom)
            hypot(dx.toDouble(), dy.toDouble()).toFloat()
        } ?: Float.MAX_VALUE
        val hubRadius = PICTURE * width / 2f            // 26% of the grid, fraction-based for all versions
        /**
         * Width 25: the cap is 3.25, the mark is at 4.95 and the eyes at 5.5, so 4.95 − 1.1 = 3.85
         * and the hub radius stays 3.25.
         */
        val maxChip = min(hubRadius, min(nearestMarkDistance, reach(width)) - PICTURE_MARGIN - 0.5f)
        /**
         * A hub smaller than 6% of the width (1.5 modules at width 25) is dropped, and the picture
         * radius becomes 0.
         */
        val pic = if (withPicture && maxChip >= width * 0.12f / 2f) maxChip else 0f

        fun inEye(x: Int, y: Int) = atEyes.any { (ex, ey) -> x in ex..ex + 6 && y in ey..ey + 6 }
        fun inAlign(x: Int, y: Int) = marks.any { (ax, ay) -> x in ax - 2..ax + 2 && y in ay - 2..ay + 2 }

        // Clearance radius around the logo; zero when there is no picture.
        val v = if (pic > 0f) pic + PICTURE_MARGIN else 0f

        // ── Every dark module outside the finder and alignment patterns becomes a dot,
        // except where it would fall on the logo.
        for (y in 0 until width) for (x in 0 until width) {
            // Only matrix value 1 counts as dark.
            if (m[x, y].toInt() != 1) continue                  // light module → skip
            if (inEye(x, y) || inAlign(x, y)) continue          // finder / alignment → already drawn
            val cx = x + .5f; val cy = y + .5f
            // Drops dots whose centre lies within the hub radius plus margin, which is 3.85 at
            // width 25.
            if (v > 0f && hypot((cx - c).toDouble(), (cy - c).toDouble()) < v) continue   // keep clear of logo
            shapes += Shape.Dot(cx, cy, DOT)
        }

        return Layout(width, shapes, pic)
    }

    private fun Int.f(): Float = this.toFloat()
}
