/*
 * Draws a 1080×1350 share card as a bitmap, then either shares it through a cache file and the
 * system chooser or saves it to the gallery. In render, layers go down in order: background, brand
 * row, shadowed white panel, the code, the title and subtitle, and the footer hint. The code comes
 * from CastCode.layout as shapes in module units. code() maps those into PANEL pixels with a QUIET
 * margin. share and save take the finished bitmap and only write it out.
 */
package com.torrador.app.share

import android.app.Activity
import android.content.ClipData
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.google.zxing.WriterException
import java.io.File
import java.io.FileOutputStream

/**
 * The shareable still: the show/track code on a white panel over a softly
 * blurred cover.
 */
object CastCard {

    /**
     * A 4:5 portrait card; every position below is in these pixels.
     */
    const val WIDTH = 1080
    const val HEIGHT = 1350

    // Padding around the symbol, in modules.
    private const val QUIET = 4

    /**
     * INK fills ordinary code shapes, RED fills eye shapes and the logo mark, and GROUND is the
     * base fill under the background.
     */
    private const val INK = 0xFF1A1212.toInt()
    private const val GROUND = 0xFF121010.toInt()
    private const val RED = 0xFFC4241C.toInt()

    /** The white panel, in card pixels. */
    private val PANEL = RectF(170f, 196f, 910f, 936f)

    /** Draws the card for [subject], or returns null when it has no link to encode. */
    @Throws(WriterException::class)
    fun render(context: Context, subject: StorySubject, picture: Bitmap?): Bitmap? {
        // A subject without a link returns null before any bitmap is allocated.
        val link = subject.link ?: return null
        // code() draws a centre picture or logo only when this layout's pictureRadius is positive.
        val layout = CastCode.layout(link, withPicture = true)
        val bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val fonts = StoryRenderer.fonts(context)
        // The background goes first because every later draw paints over it.
        background(canvas, picture)

        brand(canvas, fonts, y = 92f)

        // White panel behind the code.
        val rect = PANEL
        // The shadow falls 26 px below the panel with a 70 px blur at half-opacity black.
        val panel = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            setShadowLayer(70f, 0f, 26f, StoryRenderer.withAlpha(Color.BLACK, 0.50f))
        }
        canvas.drawRoundRect(rect, 64f, 64f, panel)
        // code() reuses the same PANEL rect, so the symbol and its quiet margin fill the white
        // panel exactly.
        code(canvas, layout, picture)

        // Title and subtitle below the panel.
        val maxWidth = WIDTH - 100f * 2
        // fit returns a pair: first is the chosen text size, between 78 and 50, and second is up
        // to two lines that fit within 880 px.
        val title = StoryRenderer.fit(subject.title, fonts.black, maxWidth, maxLines = 2, from = 78f, to = 50f)
        val titlePaint = StoryRenderer.text(fonts.black, title.first, Color.WHITE, Paint.Align.CENTER).apply { letterSpacing = -0.02f }
        // First baseline for size 78: 936 + 92 + 56.16 = 1084.16; each further line steps 1.02 ×
        // size (79.56 px).
        var y = rect.bottom + 92f + title.first * 0.72f
        for (line in title.second) {
            canvas.drawText(line, WIDTH / 2f, y, titlePaint)
            y += title.first * 1.02f
        }

        // A profile reads "Artist on Torrador" only when the label is exactly "Artist", and
        // "Listener on Torrador" otherwise. Other kinds join the non-blank label and by with " ·
        // ", which gives an empty string when both are blank.
        val subtitle = when (subject.kind) {
            StorySubject.Kind.PROFILE -> "${if (subject.label == "Artist") "Artist" else "Listener"} on Torrador"
            else -> listOf(subject.label, subject.by).filter { it.isNotBlank() }.joinToString(" · ")
        }
        val subtitlePaint = StoryRenderer.text(fonts.body, 34f, StoryRenderer.withAlpha(Color.WHITE, 0.72f), Paint.Align.CENTER)
        // After the loop, y sits one line step below the last title baseline. For one 78 px line
        // that is 1163.72, so the subtitle baseline is 1163.72 − 15.6 + 18 = 1166.12.
        canvas.drawText(ellipsize(subtitle, subtitlePaint, maxWidth), WIDTH / 2f, y - title.first * 0.2f + 18f, subtitlePaint)

        val hint = StoryRenderer.text(fonts.mono, 27f, StoryRenderer.withAlpha(Color.WHITE, 0.55f), Paint.Align.CENTER).apply { letterSpacing = 0.14f }
        // The footer baseline is fixed at 1280, regardless of the title height.
        canvas.drawText("SCAN TO LISTEN", WIDTH / 2f, (HEIGHT - 70).toFloat(), hint)
        return bitmap
    }

    private fun background(canvas: Canvas, picture: Bitmap?) {
        canvas.drawColor(GROUND)
        if (picture != null) {
            // softBlur must return a bitmap separate from picture, because the result is recycled
            // here and code() still draws picture afterwards.
            val softened = StoryRenderer.softBlur(picture)
            val paint = Paint(Paint.FILTER_BITMAP_FLAG).apply { alpha = 235 }
            // The whole picture is stretched, without a src crop, to 1200×1470, so its aspect
            // ratio is not kept. That rect overhangs each card edge by 60 px, and alpha 235 lets a
            // little GROUND show through.
            canvas.drawBitmap(softened, null, RectF(-60f, -60f, (WIDTH + 60).toFloat(), (HEIGHT + 60).toFloat()), paint)
            softened.recycle()
        } else {
            // With no cover, a dark-red radial glow is drawn, centred at (540, 520) with radius
            // 900 and clamped to GROUND beyond that.
            canvas.drawRect(
                0f, 0f, WIDTH.toFloat(), HEIGHT.toFloat(),
                Paint().apply { shader = RadialGradient(WIDTH / 2f, 520f, 900f, intArrayOf(0xFF5C1010.toInt(), GROUND), null, Shader.TileMode.CLAMP) }
            )
        }
        // Darkening scrim, deepest at the bottom where the text sits.
        val shade = 0xFF0A0808.toInt()
        // The scrim alpha runs from 0.30 at the top to 0.45 at 55% height (742.5 px) and 0.78 at
        // the bottom.
        canvas.drawRect(
            0f, 0f, WIDTH.toFloat(), HEIGHT.toFloat(),
            Paint().apply {
                shader = LinearGradient(
                    0f, 0f, 0f, HEIGHT.toFloat(),
                    intArrayOf(StoryRenderer.withAlpha(shade, 0.30f), StoryRenderer.withAlpha(shade, 0.45f), StoryRenderer.withAlpha(shade, 0.78f)),
                    floatArrayOf(0f, 0.55f, 1f), Shader.TileMode.CLAMP
                )
            }
        )
    }

    private fun brand(canvas: Canvas, fonts: StoryRenderer.Fonts, y: Float) {
        val label = StoryRenderer.text(fonts.bold, 36f, Color.WHITE, Paint.Align.LEFT)
        val size = 46f
        // The width being centred is the 46 px mark, a 14 px gap and the word's measured width.
        val left = (WIDTH - (size + 14f + label.measureText("Torrador"))) / 2f
        StoryRenderer.mark(canvas, left, y - size / 2f, size, RED)
        // ascent is negative, so this baseline puts the text's vertical middle on y, level with
        // the mark, whose top is at y − 23.
        val baseline = y - (label.fontMetrics.ascent + label.fontMetrics.descent) / 2f
        canvas.drawText("Torrador", left + size + 14f, baseline, label)
    }

    private fun code(canvas: Canvas, layout: CastCode.Layout, picture: Bitmap?) {
        // The quiet margin counts on both sides. For a 25-module symbol, total is 33 and cell is
        // 740 / 33 ≈ 22.4 px, so the symbol starts about 89.7 px inside the panel. Width is used
        // for both axes because PANEL is square.
        val total = layout.size + QUIET * 2
        val rect = PANEL
        val cell = rect.width() / total
        val left = rect.left + QUIET * cell
        val top = rect.top + QUIET * cell
        val ink = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = INK }
        val rouge = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = RED }

        // A layout box in module units, mapped to card pixels.
        fun rect(box: CastCode.Box) = RectF(
            box.left * cell + left, box.top * cell + top, left + box.right * cell, top + box.bottom * cell,
        )

        layout.shapes.forEach { shape ->
            when (shape) {
                is CastCode.Shape.Dot -> canvas.drawCircle(
                    left + shape.cx * cell, top + shape.cy * cell, shape.r * cell, ink,
                )
                is CastCode.Shape.Ring -> {
                    // The EVEN_ODD fill leaves only the area between the outer and inner rounded
                    // rects, giving a hollow ring.
                    val s = Path().apply {
                        fillType = Path.FillType.EVEN_ODD
                        addRoundRect(rect(shape.outer), shape.outer.radius * cell, shape.outer.radius * cell, Path.Direction.CW)
                        addRoundRect(rect(shape.inner), shape.inner.radius * cell, shape.inner.radius * cell, Path.Direction.CW)
                    }
                    canvas.drawPath(s, if (shape.eye) rouge else ink)
                }
                is CastCode.Shape.Pupil -> canvas.drawRoundRect(
                    rect(shape.box), shape.box.radius * cell, shape.box.radius * cell,
                    if (shape.eye) rouge else ink,
                )
            }
        }

        // A radius of zero or less means there is no centre picture, so drawing stops after the
        // modules.
        if (layout.pictureRadius <= 0f) return
        // The symbol's centre is left + size/2 cells; the quiet margin is symmetric, so this is
        // also the panel's centre.
        val cx = left + layout.size / 2f * cell
        val cy = top + layout.size / 2f * cell
        val radius = layout.pictureRadius * cell
        // A white border 0.35 module wide covers the modules under the picture. Since the box is
        // square and its corner radius is half its side, the border, clip and fill are all
        // circles.
        val border = 0.35f * cell
        val outset = RectF(cx - radius - border, cy - radius - border, cx + radius + border, cy + radius + border)
        canvas.drawRoundRect(outset, radius + border, radius + border, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE })
        val box = RectF(cx - radius, cy - radius, cx + radius, cy + radius)
        if (picture != null) {
            // save/restore keeps the circular clip from affecting anything drawn after this block.
            canvas.save()
            canvas.clipPath(Path().apply { addRoundRect(box, radius, radius, Path.Direction.CW) })
            // Takes the centred square of the picture; a 1200×800 cover uses columns 200–1000 and
            // all 800 rows.
            val edge = minOf(picture.width, picture.height)
            val src = Rect(
                (picture.width - edge) / 2, (picture.height - edge) / 2,
                (picture.width + edge) / 2, (picture.height + edge) / 2,
            )
            canvas.drawBitmap(picture, src, box, Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG))
            canvas.restore()
        } else {
            canvas.drawRoundRect(box, radius, radius, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFF4EFED.toInt() })
            // With no picture, the red mark is drawn at 1.44 × radius on a light fill.
            val logo = radius * 1.44f
            StoryRenderer.mark(canvas, cx - logo / 2f, cy - logo / 2f, logo, RED)
        }
    }

    private fun ellipsize(text: String, paint: Paint, max: Float): String {
        if (paint.measureText(text) <= max) return text
        var t = text
        // Characters are dropped one at a time until text plus "…" fits; if nothing fits, the
        // result is "…" alone.
        while (t.isNotEmpty() && paint.measureText("$t…") > max) t = t.dropLast(1)
        return "$t…"
    }

    /**
     * Hands the code image to the system sheet, with the subject's share text as
     * EXTRA_TEXT. Returns whether the sheet could be opened.
     */
    fun share(context: Context, bitmap: Bitmap, subject: StorySubject): Boolean {
        val dir = File(context.cacheDir, "share")
        dir.mkdirs()
        // Each share overwrites the same cache file.
        val file = File(dir, "torrador-code.png")
        val written = runCatching {
            // Only an exception makes written fail; compress's Boolean result is not checked here.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        if (written.isFailure) return false
        val uri = runCatching {
            // The authority must match a FileProvider declared under packageName.fileprovider
            // whose paths cover cacheDir/share; any failure returns false.
            FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        }.getOrNull() ?: return false

        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_TEXT, subject.shareText)
            // The URI is also put in ClipData so the read grant reaches whichever app the chooser
            // picks.
            clipData = ClipData.newRawUri(null, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        val chooser = Intent.createChooser(intent, "Share code").apply {
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // Any exception from startActivity, such as no matching activity, is reported as false.
        return runCatching { context.startActivity(chooser) }.isSuccess
    }

    /**
     * RELATIVE_PATH and IS_PENDING need API 29 (Android 10), so save refuses below it.
     */
    val canSave: Boolean get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    /**
     * Puts the still in the gallery under Pictures/Torrador (Android 10 and up only).
     * Returns whether it landed.
     */
    fun save(context: Context, bitmap: Bitmap, name: String): Boolean {
        if (!canSave) return false
        // Keeps letters, digits, spaces, underscores and hyphens, trimmed and capped at 40 chars.
        // "AC/DC: Live!" becomes "ACDC Live", and an empty result falls back to "Torrador".
        val slug = name.replace(Regex("""[^\p{L}\p{N} _-]"""), "").trim().take(40).ifBlank { "Torrador" }
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "$slug Torrador code.png")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Torrador")
            // IS_PENDING = 1 keeps the entry hidden from other apps until the bytes are written
            // and the flag is cleared below.
            put(MediaStore.Images.Media.IS_PENDING, 1)
        }
        val resolver = context.contentResolver
        val uri = runCatching {
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        }.getOrNull() ?: return false

        val wrote = runCatching {
            // A null stream and a false compress result both count as failure.
            resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } ?: false
        }.getOrDefault(false)
        if (!wrote) {
            // The pending row is removed so a failed write leaves no empty gallery entry; errors
            // from delete are ignored.
            runCatching { resolver.delete(uri, null, null) }
            return false
        }

        values.clear()
        values.put(MediaStore.Images.Media.IS_PENDING, 0)
        // A failed update is ignored, so true is returned even if the entry stays pending.
        runCatching { resolver.update(uri, values, null, null) }
        return true
    }
}
