/*
 * Renders a track share image and hands it to the system share sheet. share runs render on the IO
 * dispatcher and turns any failure into false. It then exposes the PNG through a FileProvider URI
 * and launches a chooser. render fetches the cover, picks an accent from its Palette, and paints
 * in layers: dark base, accent glow, rounded cover, title and credit, then footer. Each layer
 * covers the one before it. The PNG always goes to the same cache path, so each render overwrites
 * the previous card.
 */
package com.torrador.app.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.text.TextPaint
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.palette.graphics.Palette
import com.torrador.app.R
import java.io.File
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Renders a 9:16 share card for a track (cover on an accent wash, title + credit, a
 * "Listen on Torrador" footer) and offers it through the system share sheet.
 */
object ShareCard {

    /**
     * Canvas geometry in pixels: the cover square spans y 380 to 1160 and x 150 to 930.
     */
    private const val WIDTH = 1080
    private const val HEIGHT = 1920
    private const val COVER = 780f
    private const val COVER_TOP = 380f

    /**
     * Render the card and open the system share sheet (chooser) carrying the image. Returns
     * true when the sheet was offered, false on failure.
     */
    suspend fun share(
        activity: Activity,
        title: String,
        credit: String,
        artworkUrl: String?,
        text: String?,
    ): Boolean {
        // Network fetch, decoding and PNG writing stay off the caller's thread; any exception
        // thrown by render becomes null and the method returns false.
        val file = withContext(Dispatchers.IO) {
            runCatching { render(activity, title, credit, artworkUrl) }.getOrNull()
        } ?: return false
        // getUriForFile throws when the authority has no matching path for the cache file; that
        // case also returns false.
        val uri = runCatching {
            FileProvider.getUriForFile(
                activity, "${activity.packageName}.fileprovider", file,
            )
        }.getOrNull() ?: return false

        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_TEXT, text)
            // The raw-URI ClipData lets the read grant from FLAG_GRANT_READ_URI_PERMISSION reach
            // the receiving app, since the grant covers data and clip URIs rather than the
            // EXTRA_STREAM extra alone.
            clipData = android.content.ClipData.newRawUri(null, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        activity.startActivity(Intent.createChooser(intent, "Share track"))
        return true
    }

    /** Draw the card to a PNG in the cache and return the file. */
    fun render(context: Context, title: String, credit: String, artworkUrl: String?): File {
        // cover is null when there is no URL or loading fails; the grey placeholder and
        // FALLBACK_ACCENT then take over.
        val cover = artworkUrl?.let(::loadCover)
        val accent = cover?.let(::accentOf) ?: FALLBACK_ACCENT
        val bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // Background: dark base plus the accent blooming from the cover.
        canvas.drawColor(0xFF121212.toInt())
        val wash = Paint().apply {
            // The centre (540, 770) is the cover's centre, 380 + 780/2; the start colour keeps 55%
            // alpha (0.55 * 255 = 140).
            shader = RadialGradient(
                WIDTH / 2f, 770f, 1026f,
                intArrayOf(withAlpha(accent, 0.55f), Color.TRANSPARENT),
                null, Shader.TileMode.CLAMP,
            )
        }
        canvas.drawRect(0f, 0f, WIDTH.toFloat(), HEIGHT.toFloat(), wash)

        drawCover(canvas, cover)

        // Title + credit, centered under the cover.
        val titlePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = 74f
            typeface = StoryRenderer.bodyFace(context, 700)
            textAlign = Paint.Align.CENTER
        }
        val creditPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xFFABABAB.toInt()
            textSize = 48f
            textAlign = Paint.Align.CENTER
        }
        // Leaves 80 px on each side, so text wider than 920 px is cut with an ellipsis.
        val maxWidth = WIDTH - 160f
        // Baseline at 380 + 780 + 150 = 1310; the credit sits 80 px lower at 1390.
        canvas.drawText(
            android.text.TextUtils.ellipsize(title, titlePaint, maxWidth, android.text.TextUtils.TruncateAt.END).toString(),
            WIDTH / 2f, COVER_TOP + COVER + 150f, titlePaint,
        )
        canvas.drawText(
            android.text.TextUtils.ellipsize(credit, creditPaint, maxWidth, android.text.TextUtils.TruncateAt.END).toString(),
            WIDTH / 2f, COVER_TOP + COVER + 230f, creditPaint,
        )

        drawFooter(context, canvas)

        val dir = File(context.cacheDir, "share").apply { mkdirs() }
        val file = File(dir, "torrador-track.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Both bitmaps are recycled only after compress has finished writing.
        bitmap.recycle()
        cover?.recycle()
        return file
    }

    private fun drawCover(canvas: Canvas, cover: Bitmap?) {
        val left = (WIDTH - COVER) / 2
        val rect = RectF(left, COVER_TOP, left + COVER, COVER_TOP + COVER)
        val path = Path().apply { addRoundRect(rect, 36f, 36f, Path.Direction.CW) }
        // save and restore keep the rounded-corner clip limited to the cover, so later text is not
        // clipped.
        canvas.save()
        canvas.clipPath(path)
        if (cover != null) {
            // Center-crop the bitmap into the square.
            val side = minOf(cover.width, cover.height)
            val src = Rect(
                (cover.width - side) / 2, (cover.height - side) / 2,
                (cover.width + side) / 2, (cover.height + side) / 2,
            )
            canvas.drawBitmap(cover, src, rect, Paint(Paint.FILTER_BITMAP_FLAG))
        } else {
            canvas.drawRect(rect, Paint().apply { color = 0xFF252525.toInt() })
        }
        canvas.restore()
    }

    private fun drawFooter(context: Context, canvas: Canvas) {
        val text = "Listen on Torrador"
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = 44f
            typeface = StoryRenderer.bodyFace(context, 700)
        }
        val mark = 64 // size of the Torrador mark, drawn left of the text in the fallback accent.
        // The mark, a 22 px gap and the text are centred as one group.
        val totalWidth = mark + 22 + paint.measureText(text)
        val x = (WIDTH - totalWidth) / 2
        ContextCompat.getDrawable(context, R.drawable.ic_torrador_mark)?.mutate()?.let { icon ->
            icon.setTint(FALLBACK_ACCENT)
            // The 64 px mark spans y 1688 to 1752, roughly level with the text baseline at 1740.
            icon.setBounds(x.toInt(), 1688, x.toInt() + mark, 1688 + mark)
            icon.draw(canvas)
        }
        canvas.drawText(text, x + mark + 22, 1740f, paint)
    }

    /** Decode the cover downsampled toward the cover size so a large source doesn't OOM. */
    private fun loadCover(url: String): Bitmap? = runCatching {
        val bytes = URL(url).openStream().use { it.readBytes() }
        var sample = 1
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        // Doubles the sample while the result stays at least 780 on both sides. Example: a
        // 3000x3000 source goes 1 → 2 and stops, because 3000/4 = 750 is under 780, so it decodes
        // at 1500x1500.
        while (bounds.outWidth / (sample * 2) >= COVER && bounds.outHeight / (sample * 2) >= COVER) {
            sample *= 2
        }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = sample })
    }.getOrNull()

    /**
     * Tries vibrant, then dominant, then muted; null leads render to use FALLBACK_ACCENT.
     */
    private fun accentOf(cover: Bitmap): Int? {
        val palette = Palette.from(cover).generate()
        return palette.vibrantSwatch?.rgb
            ?: palette.dominantSwatch?.rgb
            ?: palette.mutedSwatch?.rgb
    }

    /**
     * Any alpha already in color is replaced; only its RGB channels are kept.
     */
    private fun withAlpha(color: Int, alpha: Float): Int =
        Color.argb((alpha * 255).toInt(), Color.red(color), Color.green(color), Color.blue(color))

    /**
     * Also tints the footer mark, so the mark keeps this colour whatever the cover is.
     */
    private const val FALLBACK_ACCENT = 0xFFC4241C.toInt()
}
