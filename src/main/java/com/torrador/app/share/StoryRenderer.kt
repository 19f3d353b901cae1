package com.torrador.app.share

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.os.Build
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import com.torrador.app.R
import com.torrador.app.song.Timestamps
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale
import kotlin.math.abs

/**
 * Draws the 1080×1920 share-story images natively on a [android.graphics.Canvas] and hands
 * them to the system share sheet.
 */
object StoryRenderer {

    // Frame geometry, 1080×1920 in every style.
    const val WIDTH = 1080
    const val HEIGHT = 1920

    /** Top inset of the frame's safe zone. */
    private const val SAFE_TOP = 230f
    const val STICKER_TOP = 1500f
    const val STICKER_BOTTOM = 1690f

    /** Brand colour. */
    private const val BRAND = 0xFF950606.toInt()

    /** Torrador red — the brand accent. */
    private const val RED = 0xFFC4241C.toInt()

    /** Dark, brand and light fallback when the cover gives no usable colour. */
    private val FALLBACK = intArrayOf(0xFF171313.toInt(), 0xFF950606.toInt(), 0xFFEDE7E5.toInt())

    /** The four faces every style draws with, in one immutable snapshot. */
    class Fonts(val black: Typeface, val bold: Typeface, val mono: Typeface, val body: Typeface)

    @Volatile
    private var cachedFonts: Fonts? = null

    /** The Fonts snapshot, built once and reused. */
    internal fun fonts(context: Context): Fonts = cachedFonts ?: run {
        val assets = context.assets
        val mono = runCatching { Typeface.createFromAsset(assets, "fonts/DMMono-Medium.ttf") }
            .getOrDefault(Typeface.MONOSPACE)
        Fonts(
            black = archivoFace(assets, 900),
            bold = archivoFace(assets, 800),
            mono = mono,
            body = bodyFace(context, 500),
        ).also { cachedFonts = it }
    }

    /**
     * Schibsted Grotesk at [weight]: on API 28+ the exact weight, below that Regular or Bold
     * split at 600. A failed font load falls back to the system sans.
     */
    internal fun bodyFace(context: Context, weight: Int): Typeface {
        // Both a thrown exception and a null result from getFont lead to the system sans.
        val base = runCatching { ResourcesCompat.getFont(context, R.font.schibsted_grotesk) }
            .getOrNull() ?: return Typeface.create(
            Typeface.DEFAULT,
            if (weight >= 600) Typeface.BOLD else Typeface.NORMAL,
        )
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // This weight-taking overload exists only from API 28, hence the Regular/Bold split
            // below it.
            Typeface.create(base, weight, false)
        } else {
            Typeface.create(base, if (weight >= 600) Typeface.BOLD else Typeface.NORMAL)
        }
    }

    /** Variable Archivo at [weight]; the platform bold before API 26 or when loading fails. */
    private fun archivoFace(manager: AssetManager, weight: Int): Typeface {
        // Typeface.Builder and font variation settings need API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return Typeface.DEFAULT_BOLD
        return runCatching {
            Typeface.Builder(manager, "fonts/Archivo.ttf")
                .setFontVariationSettings("'wght' $weight, 'wdth' 100")
                .build()
        }.getOrNull() ?: Typeface.DEFAULT_BOLD
    }

    // ── Artwork, colour, size ────────────────────────────────────────────────

    /**
     * Fetches `url` and returns it at most 1200 px on the long side, scaled with a smooth
     * bilinear filter.
     *
     * Blocking network + decode: callers must be on the IO dispatcher.
     */
    fun loadCover(url: String?): Bitmap? {
        if (url.isNullOrBlank()) return null
        val source = runCatching {
            // decodeStream yields null for undecodable data, which also returns null.
            URL(url).openStream().use { BitmapFactory.decodeStream(it) }
        }.getOrNull() ?: return null

        val longEdge = maxOf(source.width, source.height)
        if (longEdge <= 1200) return source

        // Example: 3000×2000 gives a ratio of 0.4 and a size of 1200×800.
        val ratio = 1200f / longEdge
        val scaled = Bitmap.createScaledBitmap(
            source,
            (source.width * ratio).toInt(),
            (source.height * ratio).toInt(),
            true,
        )
        // The long edge is above 1200 here, so the scaled bitmap is always a new one and the
        // source can be recycled.
        source.recycle()
        return scaled
    }

    // ── Dominant colour ──────────────────────────────────────────────────────

    /**
     * A background set — deep, mid and bright — lifted from the artwork's dominant hue
     * (twelve 30° buckets), saturation held in a vivid band. Skips greyish, near-black and
     * near-white pixels; falls back to [FALLBACK].
     */
    fun palette(cover: Bitmap?): IntArray {
        if (cover == null) return FALLBACK
        val tiny = Bitmap.createScaledBitmap(cover, 32, 32, true)
        val pixels = IntArray(32 * 32)
        tiny.getPixels(pixels, 0, 32, 0, 0, 32, 32)
        // createScaledBitmap hands back the source itself when it is already 32×32, so recycling
        // without this check would destroy the caller's cover.
        if (tiny !== cover) tiny.recycle()

        val weight = DoubleArray(12)
        val hueSum = DoubleArray(12)
        val satSum = DoubleArray(12)
        for (rgb in pixels) {
            val (h, s, l) = hsl(rgb)
            if (s < 0.18 || l < 0.08 || l > 0.92) continue

            // A hue that rounds to exactly 360 would give bucket 12; the modulo folds it back into
            // bucket 0.
            val bucket = (h / 30.0).toInt() % 12
            // Example: s 0.8 at l 0.5 scores 0.8, while the same saturation at l 0.2 scores only
            // 0.7 × 0.8 = 0.56.
            val score = (1 - abs(l - 0.5)) * s  // saturated and mid-light wins

            weight[bucket] += score
            hueSum[bucket] += h * score
            satSum[bucket] += s * score
        }

        val top = (weight.indices).maxByOrNull { weight[it] } ?: return FALLBACK
        // Each pixel scores at most 1, so at least six fully weighted pixels out of 1024 must
        // share the winning bucket.
        if (weight[top] < 6) return FALLBACK

        // A bucket spans only 30°, so a plain weighted mean stays inside it and needs no circular
        // averaging.
        val hue = (hueSum[top] / weight[top]).toFloat()
        // Average then clamp the saturation into a vivid band.
        val sat = (satSum[top] / weight[top]).coerceIn(0.45, 0.85).toFloat()
        return intArrayOf(
            hslColor(hue, 0.7f * sat, 0.14f),
            hslColor(hue, sat, 0.40f),
            hslColor(hue, sat * 0.6f, 0.86f),
        )
    }

    /** Whether [shade] is light enough that ink should flip to dark (luma > 160). */
    fun isLight(shade: Int): Boolean {
        val r = Color.red(shade); val g = Color.green(shade); val b = Color.blue(shade)
        // This is integer Rec. 601 luma. White gives 255 and is light; mid grey 128 is not.
        return (299 * r + 587 * g + 114 * b) / 1000 > 160
    }

    /** RGB → (h in degrees, s 0..1, l 0..1). */
    private fun hsl(p: Int): Triple<Double, Double, Double> {
        val r = Color.red(p) / 255.0
        val g = Color.green(p) / 255.0
        val b = Color.blue(p) / 255.0
        val max = maxOf(r, g, b)
        val min = minOf(r, g, b)
        val l = (max + min) / 2.0
        // Grey pixels get hue 0 and saturation 0, which also keeps d below from being zero.
        if (max == min) return Triple(0.0, 0.0, l)

        val d = max - min
        val s = if (l > 0.5) d / (2.0 - max - min) else d / (max + min)
        val h = 60.0 * when (max) {
            // The +6 moves red-dominant hues with g < b from negative into the 300–360 range.
            r -> ((g - b) / d + if (g < b) 6.0 else 0.0)
            g -> (b - r) / d + 2.0
            else -> (r - g) / d + 4.0
        }
        return Triple(h, s, l)
    }

    /** [h] in degrees, [s] [l] 0..1 — back to an opaque colour int. */
    private fun hslColor(h: Float, s: Float, l: Float): Int {
        val c = (1f - abs(2 * l - 1f)) * s
        val x = c * (1f - abs(h / 60f % 2f - 1f))
        val m = l - c / 2f
        // Any hue of 300 or more, including 360, lands in the last branch.
        val (r, g, b) = when {
            h < 60f -> Triple(c, x, 0f)
            h < 120f -> Triple(x, c, 0f)
            h < 180f -> Triple(0f, c, x)
            h < 240f -> Triple(0f, x, c)
            h < 300f -> Triple(x, 0f, c)
            else -> Triple(c, 0f, x)
        }
        // r + m never exceeds l + c/2 ≤ 1, so each channel stays within 0..255 after truncation.
        return Color.rgb(
            ((r + m) * 255).toInt(),
            ((g + m) * 255).toInt(),
            ((b + m) * 255).toInt(),
        )
    }

    // ── Entry point ──────────────────────────────────────────────────────────

    /** Renders one frame of [style]. Heavy — call from a background dispatcher. */
    fun render(
        context: Context,
        subject: StorySubject,
        style: StoryStyle,
        cover: Bitmap?,
        shade: Int,
        lines: List<String>,
    ): Bitmap {
        val bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val fonts = fonts(context)
        when (style) {
            StoryStyle.SIGNAL -> signal(canvas, fonts, subject, cover)
            StoryStyle.POSTER -> poster(canvas, fonts, subject, cover, shade)
            StoryStyle.LYRICS -> lyrics(canvas, fonts, subject, cover, shade, lines)
            StoryStyle.SOON -> soon(canvas, fonts, subject, cover)
        }
        return bitmap
    }

    // ── "signal" — the release, as a sticker ─────────────────────────────────
    // The cover soft-blurred full-bleed under a dark plate, the cover itself ringed by faded
    // white rings and one red ring, then the title, artist, label pill and brand row below it.
    // The cover moves up and shrinks when the content would run past 1470.

    private fun signal(canvas: Canvas, fonts: Fonts, s: StorySubject, cover: Bitmap?) {
        blurredBg(canvas, cover, dark = 0.5f)

        // At most two white lines, fitted down to 60px.
        val (titleSize, titleLines) = fit(s.title, fonts.black, max = 900f, maxLines = 2, from = 104f, to = 60f)
        val titleLH = titleSize * 1.02f

        // Height of everything below the cover.
        val by = s.by.isNotBlank()
        val titleToPill = 120f
        val pillToBrand = if (by) 120f else 60f
        // The tail of 54 + 70 + 54 is the pill height, the gap to the brand row and the mark
        // height. Example: two title lines at 104 give a line height of 106.08, and with an artist
        // the total is 106.08 + 120 + 120 + 178 = 524.08.
        val contentAdvance =
            (titleLines.size - 1) * titleLH + titleToPill + pillToBrand + 54f + 70f + 54f

        var coverSize = if (s.round) 620f else 680f
        var coverTop = SAFE_TOP + 140f
        val bottom = coverTop + coverSize + contentAdvance

        // Past 1470 the cover first moves up by at most 90px, then shrinks (never below 420).
        val overflow = bottom - 1470f
        // Continuing that example, the bottom is 370 + 680 + 524.08 = 1574.08 and the overflow is
        // 104.08. The cover rises 90 to a top of 280, and its size drops by the remaining 14.08 to
        // 665.92.
        if (overflow > 0f) {
            val breath = minOf(overflow, 90f)
            coverTop -= breath
            coverSize = (coverSize - (overflow - breath)).coerceAtLeast(420f)
        }
        val r = coverSize / 2f
        val cy = coverTop + r

        // Four faded rings + the brand-red ring, around the actual cover.
        val cx = WIDTH / 2f
        for (i in 0 until 4) {
            // With an r of 340, the outer rings reach radius 715, past the frame's 540 half-width,
            // so they run off both sides. Alpha falls from 0.16 to 0.055 and width from 14 to 8.
            arc(canvas, cx, cy, r + 90f + i * 95f, withAlpha(Color.WHITE, 0.16f - i * 0.035f), 14f - i * 2)
        }
        arc(canvas, cx, cy, r + 40f, withAlpha(RED, 0.75f), 8f)

        drawCover(canvas, cover, cx - r, coverTop, coverSize, s.round, 22f)

        // Content centred on the frame, laid out from the (possibly shrunk) cover's bottom.
        val titleY = drawLines(
            canvas, titleLines, cx, coverTop + coverSize + titleToPill, titleLH,
            text(fonts.black, titleSize, Color.WHITE, Paint.Align.CENTER),
        )
        if (by) {
            val byPaint = text(fonts.body, 44f, withAlpha(Color.WHITE, 0.82f), Paint.Align.CENTER)
            canvas.drawText(ellipsize(s.by, byPaint, 900f), cx, titleY + 72f, byPaint)
        }
        // The artist line at titleY + 72 sits inside the 120 gap; without an artist the gap
        // shrinks to 60.
        val y = titleY + pillToBrand

        // The white label pill + the red mark.
        pill(canvas, fonts, s.label, cx, y, fill = withAlpha(Color.WHITE, 0.12f),
            ink = withAlpha(Color.WHITE, 0.9f), stroke = null, center = true,
        )
        brandRow(canvas, fonts, y + 54f + 70f, ink = withAlpha(Color.WHITE, 0.85f), center = true,
            markColor = RED,
        )
    }

    // ── "poster" — lit from the cover's own colour ───────────────────────────
    // A solid background in the cover's shade with one top-right glow and faint rings, the brand
    // row on top, then the cover, an outlined label pill, the title and the artist.

    private fun poster(canvas: Canvas, fonts: Fonts, s: StorySubject, cover: Bitmap?, bg: Int) {
        val light = isLight(bg)
        // Ink flips to dark on a light background.
        val ink = if (light) 0xFF161212.toInt() else Color.WHITE
        val still = if (light) withAlpha(0xFF161212.toInt(), 0.62f) else withAlpha(Color.WHITE, 0.72f)

        canvas.drawColor(bg)

        // One off-screen glow lights the top right corner (a single radial, clamped, r 1300).
        val glow = Paint()
        // The glow is centred on the top-right corner, (1080, 0).
        glow.shader = RadialGradient(
            WIDTH.toFloat(), 0f, 1300f,
            withAlpha(Color.WHITE, if (light) 0.45f else 0.12f), Color.TRANSPARENT,
            Shader.TileMode.CLAMP,
        )
        canvas.drawRect(0f, 0f, WIDTH.toFloat(), HEIGHT.toFloat(), glow)

        // Faint rings centred just off the right edge.
        for (i in 0 until 5) {
            arc(
                canvas, 1120f, 760f, r = 260f + i * 120f,
                color = if (light) withAlpha(0xFF161212.toInt(), 0.09f - i * 0.012f)
                else withAlpha(Color.WHITE, 0.10f - i * 0.015f),
                width = 22f,
            )
        }

        brandRow(canvas, fonts, 230f, ink, center = false,
            markColor = if (light) BRAND else Color.WHITE,
        )

        val hasBy = s.by.isNotBlank()
        val (coverSize, titleFit) = posterLayout(s.title, fonts.black, s.round, hasBy)
        val (titleSize, titleLines) = titleFit

        drawCover(canvas, cover, 90f, 360f, coverSize, s.round, 18f)

        val coverBottom = 360f + coverSize
        pill(canvas, fonts, s.label, 90f, coverBottom + 70f, fill = null,
            ink = ink, stroke = still, center = false,
        )

        // The first baseline matches the 160 + 0.8·size term in posterLayout's needed().
        val titleY = drawLines(
            canvas, titleLines, 90f, coverBottom + 160f + titleSize * 0.8f, titleSize * 0.98f,
            text(fonts.black, titleSize, ink, Paint.Align.LEFT),
        )

        if (hasBy) {
            val by = text(fonts.body, 46f, still, Paint.Align.LEFT)
            canvas.drawText(ellipsize(s.by, by, 900f), 90f, titleY + 80f, by)
        }
    }

    /**
     * Picks the cover size and the title size/lines for the poster: the largest title (156 down
     * to 72, at most 3 lines) that still leaves a cover of at least 500, then 400; otherwise the
     * title at 72 with the cover clamped to at least 320.
     */
    private fun posterLayout(
        title: String,
        face: Typeface,
        round: Boolean,
        hasBy: Boolean,
    ): Pair<Float, Pair<Float, List<String>>> {
        val maxCover = if (round) 520f else 560f
        val bottom = if (hasBy) 1460f else 1470f

        // Height taken below the cover by the pill, gaps, title and artist.
        fun needed(size: Float, lines: Int): Float =
            160f + 0.8f * size + (lines - 1) * size * 0.98f + (if (hasBy) 80f else 0.22f * size)

        // The first pass demands a cover of 500 or more, so the title shrinks all the way to 72
        // before the cover is allowed down to 400.
        for (minCover in listOf(500f, 400f)) {
            var size = 156f
            while (size >= 72f) {
                val paint = text(face, size, Color.WHITE, Paint.Align.LEFT)
                val lines = wrap(title, paint, 900f)
                // wrap never breaks a word, so one word wider than 900 can still come back as an
                // overlong line; checking each width rejects that size.
                if (lines.size <= 3 && lines.all { paint.measureText(it) <= 900f }) {
                    val coverSize = minOf(maxCover, bottom - 360f - needed(size, lines.size))
                    if (coverSize >= minCover) return coverSize to (size to lines)
                }
                size -= 4f
            }
        }
        val fallback = fit(title, face, 900f, 3, 72f, 72f)
        return minOf(maxCover, bottom - 360f - needed(72f, fallback.second.size)).coerceAtLeast(320f) to fallback
    }

    // ── "lyrics" — type as the share object ──────────────────────────────────
    // A solid background with faint arcs, a small cover with title and artist, the picked lines
    // set large beside a red bar, and the brand row below.

    private fun lyrics(
        canvas: Canvas,
        fonts: Fonts,
        s: StorySubject,
        cover: Bitmap?,
        bg: Int,
        pick: List<String>,
    ) {
        val light = isLight(bg)
        val ink = if (light) 0xFF161212.toInt() else Color.WHITE
        val inkSoft = if (light) withAlpha(0xFF161212.toInt(), 0.6f) else withAlpha(Color.WHITE, 0.7f)

        canvas.drawColor(bg)

        // Faint arcs around the bottom-left corner.
        for (i in 0 until 4) {
            arc(
                canvas, -60f, 1660f, r = 240f + i * 110f,
                color = if (light) withAlpha(0xFF161212.toInt(), 0.08f - i * 0.015f)
                else withAlpha(Color.WHITE, 0.09f - i * 0.018f),
                width = 20f,
            )
        }

        // Cover chip, title and artist.
        drawCover(canvas, cover, 90f, 230f, 150f, false, 12f)
        val t = text(fonts.bold, 44f, ink, Paint.Align.LEFT)
        canvas.drawText(ellipsize(s.title, t, 720f), 270f, 298f, t)
        val a = text(fonts.body, 34f, inkSoft, Paint.Align.LEFT)
        canvas.drawText(ellipsize(s.by, a, 720f), 270f, 346f, a)

        // Fit the lines into 860 px of height: Bold 92px, shrinking 4px to floor 48. Each
        // pick wraps to its own word-wrap lines so nothing can clip.
        var size = 92f
        var lineHeight = 1.18f
        var wrapped: List<String> = emptyList()
        while (size >= 48f) {
            val paint = text(fonts.bold, size, ink, Paint.Align.LEFT)
            // wrap returns an empty list for a blank string, so a blank pick becomes "♪" and keeps
            // its own line instead of vanishing from the block.
            val lines = pick.flatMap { l -> wrap(if (l.isBlank()) "♪" else l, paint, 860f) }
            wrapped = lines
            // Example: 6 lines at 92 need 6 × 92 × 1.18 = 651.36 and fit. 8 lines need 868.48, so
            // the size drops to 88, where they need 830.72.
            if (lines.size * size * lineHeight <= 860f || size - 4f < 48f) break
            size -= 4f
        }

        // Vertically centred in the 900 box starting at 520.
        val blockH = wrapped.size * size * lineHeight
        // The box runs from 520 to 1420. With a 651.36 block, the top sits at 520 + 124.32 =
        // 644.32.
        val y0 = 520f + (900f - blockH) / 2f
        // The bar starts 0.2·size above the block, roughly where the first line's cap height
        // begins.
        val barTop = y0 - 0.2f * size
        val bar = RectF(90f, barTop, 100f, barTop + blockH + 0.05f * size)
        canvas.drawRoundRect(bar, 5f, 5f,
            Paint(Paint.ANTI_ALIAS_FLAG).apply { color = RED },
        )
        // 0.78·size puts the first baseline about one ascent below the block top.
        drawLines(canvas, wrapped, 140f, y0 + 0.78f * size, lineHeight * size,
            text(fonts.bold, size, ink, Paint.Align.LEFT),
        )

        // The brand row under the lines.
        brandRow(canvas, fonts, 1380f, inkSoft, center = false,
            markColor = if (light) BRAND else ink,
        )
    }

    // ── "soon" — the release date ────────────────────────────────────────────
    // The blurred cover bed, the brand row at the top, the ringed cover, the release weekday in
    // red over the large date, the title, the artist and a red pre-save pill.

    private fun soon(canvas: Canvas, fonts: Fonts, s: StorySubject, cover: Bitmap?) {
        blurredBg(canvas, cover, dark = 0.62f)

        // Brand row at the top.
        brandRow(canvas, fonts, 230f, ink = Color.WHITE, center = true, markColor = RED)

        // Faint rings around the centred square, 0.12/0.09/0.06 alpha units.
        val cx = WIDTH / 2f
        val cy = 590f
        for (i in 0 until 3) {
            arc(canvas, cx, cy, r = 300f + i * 80f, color = withAlpha(Color.WHITE, 0.12f - i * 0.03f), width = 10f)
        }

        // The square cover.
        val coverSide = 460f
        drawCover(canvas, cover, cx - coverSide / 2, cy - coverSide / 2, coverSide, false, 22f)

        // Release weekday in red, then the date.
        val release = Timestamps.millisOrNull(s.releaseAt)
            ?.let { Instant.ofEpochMilli(it).atZone(ZoneId.systemDefault()) }
        // When the release time is unknown, neither the weekday nor the date is drawn, and the
        // title keeps its place.
        if (release != null) {
            // The weekday follows the device locale and ROOT upper-casing, so it does not shift
            // with locale-specific case rules.
            val day = release.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.getDefault())
                .uppercase(Locale.ROOT)
            canvas.drawText(day, cx, 950f, text(fonts.black, 70f, RED, Paint.Align.CENTER))

            val date = release
                .format(DateTimeFormatter.ofPattern("d MMM", Locale.getDefault()))
                .uppercase(Locale.ROOT)
                .replace(".", "") // drop abbreviation dots
            canvas.drawText(date, cx, 1140f, text(fonts.black, 196f, Color.WHITE, Paint.Align.CENTER))
        }

        // Fit the title down to 40px, 1 line, at 900 wide.
        val (titleSize, titleLines) = fit(s.title, fonts.bold, max = 900f, maxLines = 1, from = 64f, to = 40f)
        // A blank title wraps to no lines, so an empty string is drawn.
        canvas.drawText(titleLines.firstOrNull().orEmpty(), cx, 1240f,
            text(fonts.bold, titleSize, Color.WHITE, Paint.Align.CENTER),
        )

        // Artist, 80% white.
        val by = text(fonts.body, 40f, withAlpha(Color.WHITE, 0.8f), Paint.Align.CENTER)
        canvas.drawText(ellipsize(s.by, by, 900f), cx, 1298f, by)

        pill(canvas, fonts, "Pre-save on presave.example", cx, 1390f,
            fill = RED, ink = Color.WHITE, stroke = null, center = true,
        )
    }

    /** The cover blown up full-bleed, blurred and scrimmed so the content keeps contrast. */
    private fun blurredBg(canvas: Canvas, cover: Bitmap?, dark: Float) {
        canvas.drawColor(0xFF121010.toInt())
        if (cover != null) {
            val wide = softBlur(cover)
            // Drawn 40 px past every edge of the frame.
            val bounds = RectF(-40f, -40f, WIDTH + 40f, HEIGHT + 40f)
            // At alpha 230, a little of the base colour shows through the blurred cover.
            val paint = Paint(Paint.FILTER_BITMAP_FLAG).apply { alpha = 230 }
            canvas.drawBitmap(wide, null, bounds, paint)
            // softBlur always returns a new 270×480 bitmap, so recycling it never touches the
            // cover.
            wide.recycle()
        }
        // The dark scrim, deepening toward the foot.
        val scrim = Paint()
        // Example: dark 0.5 gives scrim alphas of 0.3, 0.5 and 0.75; dark 0.62 gives 0.42, 0.62
        // and 0.87. withAlpha clamps each one to 0..1.
        scrim.shader = LinearGradient(
            0f, 0f, 0f, HEIGHT.toFloat(),
            intArrayOf(
                withAlpha(0xFF0A0808.toInt(), dark - 0.2f),
                withAlpha(0xFF0A0808.toInt(), dark),
                withAlpha(0xFF0A0808.toInt(), (dark + 0.25f).coerceAtMost(1f)),
            ),
            floatArrayOf(0f, 0.5f, 1f),
            Shader.TileMode.CLAMP,
        )
        canvas.drawRect(0f, 0f, WIDTH.toFloat(), HEIGHT.toFloat(), scrim)
    }

    /**
     * Shrinks the cover to a 54×96 fit-cover, box-blurs it three times and scales it up 5×.
     */
    internal fun softBlur(cover: Bitmap): Bitmap {
        val w = 54
        val h = 96
        val small = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        // fit-cover
        val s = maxOf(w / cover.width.toFloat(), h / cover.height.toFloat())
        Canvas(small).drawBitmap(cover, null, RectF(
            (w - cover.width * s) / 2, (h - cover.height * s) / 2,
            (w + cover.width * s) / 2, (h + cover.height * s) / 2,
        ), Paint(Paint.FILTER_BITMAP_FLAG))

        val px = IntArray(w * h)
        small.getPixels(px, 0, w, 0, 0, w, h)
        // Three box passes of radius 2 (five taps each) approximate a Gaussian blur.
        repeat(3) { boxBlur(px, w, h, 2) }
        small.setPixels(px, 0, w, 0, 0, w, h)

        // The result is 270×480, stretched again to the frame when drawn.
        val big = Bitmap.createScaledBitmap(small, w * 5, h * 5, true)
        small.recycle()
        return big
    }

    /** One horizontal + one vertical 1-D box-blur pass (separable → O(w·h) per pass). */
    private fun boxBlur(px: IntArray, w: Int, h: Int, r: Int) {
        // The horizontal pass writes into a separate buffer so that no tap reads an already
        // blurred neighbour.
        val tmp = IntArray(px.size)
        val div = r * 2 + 1
        // horizontal: px → tmp
        for (y in 0 until h) for (x in 0 until w) {
            var ra = 0; var rr = 0; var rg = 0; var rb = 0
            for (k in -r..r) {
                // Taps past the edge repeat the edge pixel, so borders do not darken.
                val c = px[y * w + (x + k).coerceIn(0, w - 1)]
                // ushr keeps alpha unsigned, since shr would sign-extend an opaque pixel. Five
                // taps sum to at most 1275, well within Int.
                ra += c ushr 24; rr += c shr 16 and 0xFF; rg += c shr 8 and 0xFF; rb += c and 0xFF
            }
            // After division each channel is at most 255, so the shifted fields never overlap.
            tmp[y * w + x] = (ra / div shl 24) or (rr / div shl 16) or (rg / div shl 8) or (rb / div)
        }
        // vertical: tmp → px
        for (y in 0 until h) for (x in 0 until w) {
            var ra = 0; var rr = 0; var rg = 0; var rb = 0
            for (k in -r..r) {
                val c = tmp[(y + k).coerceIn(0, h - 1) * w + x]
                ra += c ushr 24; rr += c shr 16 and 0xFF; rg += c shr 8 and 0xFF; rb += c and 0xFF
            }
            px[y * w + x] = (ra / div shl 24) or (rr / div shl 16) or (rg / div shl 8) or (rb / div)
        }
    }

    // ── Primitives ───────────────────────────────────────────────────────────

    /**
     * The cover as a rounded (or, when [circular], round) square with a drop shadow,
     * centre-cropped to 1:1; a faint ring stands in when there is no cover.
     */
    private fun drawCover(
        canvas: Canvas,
        cover: Bitmap?,
        x: Float,
        y: Float,
        size: Float,
        circular: Boolean,
        radiusPx: Float,
    ) {
        val r = RectF(x, y, x + size, y + size)
        val radius = if (circular) size / 2f else radiusPx

        val shadow = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xFF1C1C1C.toInt()
            setShadowLayer(60f, 0f, 24f, withAlpha(Color.BLACK, 0.45f))
        }
        // This opaque square mainly casts the shadow, and the clipped cover then paints over it.
        canvas.drawRoundRect(r, radius, radius, shadow)

        // The clip is scoped by save/restore, so later drawing is not clipped to the cover.
        canvas.save()
        val clip = Path().apply { addRoundRect(r, radius, radius, Path.Direction.CW) }
        canvas.clipPath(clip)
        if (cover != null) {
            // Centre-cropped square.
            val side = minOf(cover.width, cover.height)
            val src = Rect(
                (cover.width - side) / 2, (cover.height - side) / 2,
                (cover.width + side) / 2, (cover.height + side) / 2,
            )
            canvas.drawBitmap(cover, src, r, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
        } else {
            // No cover: a faint ring placeholder.
            val cx = x + size / 2f
            val cy = y + size / 2f
            arc(canvas, cx, cy, size * 0.32f, withAlpha(Color.WHITE, 0.3f), size / 30f)
        }
        canvas.restore()
    }

    /** The circle-arc motif: a 294° stroke starting at 33°, with round caps. */
    private fun arc(canvas: Canvas, cx: Float, cy: Float, r: Float, color: Int, width: Float) {
        val oval = RectF(cx - r, cy - r, cx + r, cy + r)
        // Starting at 33° and sweeping 294° ends at 327°, leaving a 66° gap centred on the 3
        // o'clock direction.
        val sweep = 294f
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeWidth = width
            this.color = color
        }
        canvas.drawArc(oval, 33f, sweep, false, paint)
    }

    /**
     * The Torrador mark — four nested arcs on a 512 grid centred at 256, with r/width
     * 210/34, 160/31, 110/28, 62/25, drawn [size] px square with its top-left at ([x], [y]).
     */
    internal fun mark(canvas: Canvas, x: Float, y: Float, size: Float, color: Int) {
        // At the 54 px brand size, u ≈ 0.105, so the outer arc has radius ≈ 22 and stroke ≈ 3.6.
        val u = size / 512f
        val arcs = listOf(
            210f to 34f,
            160f to 31f,
            110f to 28f,
            62f to 25f,
        )
        for ((r, width) in arcs) arc(canvas, x + 256f * u, y + 256f * u, r * u, color, width * u)
    }

    /** The brand row — a 54px mark + "Torrador", bold 40px. */
    private fun brandRow(
        canvas: Canvas, fonts: Fonts, y: Float, ink: Int, center: Boolean, markColor: Int,
    ) {
        val paint = text(fonts.bold, 40f, ink, Paint.Align.LEFT)
        val text = "Torrador"
        // The extra 70 is the 54 px mark plus a 16 px gap, so centring covers mark and word
        // together.
        val width = paint.measureText(text) + 70f
        val left = if (center) (WIDTH - width) / 2f else 90f
        mark(canvas, left, y - 4f, 54f, markColor)
        val m = paint.fontMetrics
        // Ascent is negative, so subtracting half of ascent + descent centres the glyphs
        // vertically on y + 24, the middle of the mark.
        canvas.drawText(text, left + 70f, y + 24f - (m.ascent + m.descent) / 2f, paint)
    }

    /** A mono-caps pill, 54 px tall with 22 px side padding; centred on [leftOrCenter] when [center]. */
    private fun pill(
        canvas: Canvas,
        fonts: Fonts,
        label: String,
        leftOrCenter: Float,
        y: Float,
        fill: Int?,
        ink: Int,
        stroke: Int?,
        center: Boolean,
    ) {
        val paint = text(fonts.mono, 26f, ink, Paint.Align.LEFT)
        val text = label.uppercase(Locale.ROOT)
        val width = paint.measureText(text) + 22f * 2
        val height = 54f
        val left = if (center) leftOrCenter - width / 2f else leftOrCenter
        val rect = RectF(left, y, left + width, y + height)

        if (fill != null) {
            canvas.drawRoundRect(rect, height / 2, height / 2,
                Paint(Paint.ANTI_ALIAS_FLAG).apply { color = fill },
            )
        }
        if (stroke != null) {
            canvas.drawRoundRect(rect, height / 2, height / 2,
                Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    style = Paint.Style.STROKE
                    strokeWidth = 2f
                    this.color = stroke
                },
            )
        }
        val m = paint.fontMetrics
        // The same metrics trick centres the label vertically in the 54 px pill.
        canvas.drawText(text, left + 22f, y + height / 2f - (m.ascent + m.descent) / 2f, paint)
    }

    internal fun text(face: Typeface, size: Float, color: Int, align: Paint.Align): Paint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = face
            textSize = size
            this.color = color
            textAlign = align
        }

    /**
     * Draws lines whose baselines step by [lineHeight], anchored at [baseline]; returns the
     * last line's baseline.
     */
    private fun drawLines(
        canvas: Canvas, lines: List<String>, x: Float, baseline: Float,
        lineHeight: Float, paint: Paint,
    ): Float {
        lines.forEachIndexed { i, line ->
            canvas.drawText(line, x, baseline + i * lineHeight, paint)
        }
        // An empty list returns the anchor baseline itself.
        return baseline + (lines.size - 1).coerceAtLeast(0) * lineHeight
    }

    // ── Fitting ──────────────────────────────────────────────────────────────

    /** Word-wraps [text] to [maxWidth] px at the paint's current size. Never breaks a word. */
    private fun wrap(text: String, paint: Paint, maxWidth: Float): List<String> {
        val out = mutableListOf<String>()
        var line = ""
        for (word in text.split(Regex("\\s+")).filter { it.isNotEmpty() }) {
            val test = if (line.isEmpty()) word else "$line $word"
            // The line.isNotEmpty() check lets a word wider than maxWidth stand alone on its own
            // line instead of looping forever.
            if (paint.measureText(test) > maxWidth && line.isNotEmpty()) {
                out += line
                line = word
            } else {
                line = test
            }
        }
        if (line.isNotEmpty()) out += line
        return out
    }

    /**
     * Fits [text] into [maxLines] at [max] px, shrinking [from]→[to] in 4px steps before
     * it ellipsizes the final line. Returns the size and its final wrapped lines.
     */
    internal fun fit(
        text: String, face: Typeface, max: Float, maxLines: Int, from: Float, to: Float,
    ): Pair<Float, List<String>> {
        var size = from
        while (size >= to) {
            val paint = text(face, size, Color.WHITE, Paint.Align.LEFT)
            val lines = wrap(text, paint, max)
            if (lines.size <= maxLines && lines.all { paint.measureText(it) <= max }) {
                return size to lines
            }
            size -= 4f
        }
        // Floor reached — keep maxLines and ellipsize the last.
        val paint = text(face, to, Color.WHITE, Paint.Align.LEFT)
        var lines = wrap(text, paint, max)
        if (lines.size > maxLines) {
            // The first maxLines − 1 lines are kept, and everything after them is joined into one
            // ellipsized last line.
            val head = lines.take(maxLines - 1)
            val tail = ellipsize(lines.drop(maxLines - 1).joinToString(" "), paint, max)
            lines = head + tail
        }
        return Pair(to, lines)
    }

    /** Trims [text] with an ellipsis until it measures ≤ [maxWidth] px. */
    private fun ellipsize(text: String, paint: Paint, maxWidth: Float): String {
        if (paint.measureText(text) <= maxWidth) return text
        var t = text
        // This stops at one character, so an extremely narrow width still yields that character
        // plus "…". Text that already fits, including empty text, is returned unchanged.
        while (t.length > 1 && paint.measureText("$t…") > maxWidth) t = t.dropLast(1)
        return t.trimEnd() + "…"
    }

    /**
     * Example: a 0.5 gives 127 (0x7F) as alpha. Values outside 0..1 are clamped.
     */
    internal fun withAlpha(color: Int, a: Float): Int =
        (color and 0x00FFFFFF) or ((a.coerceIn(0f, 1f) * 255).toInt() shl 24)

    // ── Share ────────────────────────────────────────────────────────────────

    /**
     * Copies the subject's link to the clipboard, writes [bitmap] to the app cache and opens
     * the system share sheet with it as a FileProvider uri (read grant via clipData and flag).
     * Returns false when writing, the provider or the chooser fails.
     */
    fun share(context: Context, bitmap: Bitmap, subject: StorySubject): Boolean {
        subject.link?.let { link ->
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            // The link is copied before the image is written, so it stays on the clipboard even
            // when sharing fails.
            clipboard?.setPrimaryClip(ClipData.newPlainText("Torrador link", link))
        }

        val dir = File(context.cacheDir, "share").apply { mkdirs() }
        // Each share overwrites the same file in the cache.
        val file = File(dir, "torrador-story.png")
        val written = runCatching {
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        if (written.isFailure) return false

        val uri = runCatching {
            // The authority must match a FileProvider declared as packageName + ".fileprovider";
            // otherwise this throws and sharing returns false.
            FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        }.getOrNull() ?: return false

        val send = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_TEXT, subject.shareText)
            // Putting the uri in clipData makes the read grant reach the app picked from the
            // chooser.
            clipData = ClipData.newRawUri(null, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        val chooser = Intent.createChooser(send, "Share to your story")
        // Starting an activity from a non-Activity context requires a new task.
        if (context !is Activity) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // startActivity can throw, for example when no activity handles the chooser, and that is
        // reported as false.
        return runCatching { context.startActivity(chooser) }.isSuccess
    }
}
