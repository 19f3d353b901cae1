/*
 * Resolves an accent color from album art for Compose. A producer downloads the image bytes on the
 * IO dispatcher, decodes a downsampled bitmap, picks a palette swatch, and caches the color per
 * URL in ArtworkColorCache. The fallback is shown while loading or when extraction fails.
 */
package com.torrador.app.ui.components

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.ui.graphics.Color
import androidx.palette.graphics.Palette
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Both decoded edges end at or below this many pixels.
 */
private const val MAX_DIMENSION = 128

/** Resolve a dominant accent [Color] for album art at [url], with fallback. */
@Composable
fun rememberArtworkColor(url: String?, fallback: Color): Color {
    // Keying on url restarts the producer, starting from fallback, whenever the URL changes.
    val state = produceState(initialValue = fallback, key1 = url) {
        if (url == null) { value = fallback; return@produceState }
        ArtworkColorCache.get(url)?.let { value = it; return@produceState }
        val c = extractDominantColor(url)
        // Failures are not cached, so a later producer for the same URL tries again.
        if (c != null) { ArtworkColorCache.put(url, c); value = c } else value = fallback
    }
    return state.value
}

private suspend fun extractDominantColor(url: String): Color? = withContext(Dispatchers.IO) {
    try {
        val bytes = runCatching { URL(url).openStream().use { it.readBytes() } }.getOrNull()
            ?: return@withContext null
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        var sample = 1
        // The sample size doubles until both edges fit, so a 1000x600 image stops at 8, giving
        // 125x75.
        while (bounds.outWidth / sample > MAX_DIMENSION || bounds.outHeight / sample > MAX_DIMENSION) sample *= 2
        val opts = BitmapFactory.Options().apply { inSampleSize = sample }
        val bitmap: Bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts)
            ?: return@withContext null
        val palette = Palette.from(bitmap).generate()
        // Favour swatches that are both populous and saturated.
        val swatch = palette.swatches.maxByOrNull { it.population * (it.hsl[1] + 1f) }
            ?: palette.dominantSwatch
        swatch?.rgb?.let { Color(it) }
    } catch (e: Throwable) {
        null
    }
}
