package com.torrador.app.ui.components

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage
import kotlin.ranges.coerceAtMost

/**
 * The background a screen paints under its content: the artwork at [url], cross-faded in, under a
 * vertical veil of [background].
 *
 * Without a [url] this draws nothing at all.
 */
@Composable
fun AppBackdrop(
    url: String?,
    background: Color,
    modifier: Modifier = Modifier,
    tone: BackdropTone = BackdropTone.Dark,
    revealFrom: Float = 0f,
) {
    // This returns before the Box, so without a url even the background colour is not painted.
    if (url == null) return

    // The light tone gets a denser veil than the dark one.
    val veil = if (tone == BackdropTone.Light) 0.62f else 0.52f
    // With revealFrom 0.5 the band ends at 0.68. With revealFrom 0.8 it would reach 0.98, so it is
    // capped at 0.92.
    val revealTo = (revealFrom + REVEAL_BAND).coerceAtMost(0.92f)

    Box(
        modifier = modifier.background(background),
        contentAlignment = Alignment.TopStart,
    ) {
        // Cross-fades to the new image whenever the url changes.
        Crossfade(targetState = url, animationSpec = tween(500), label = "appBackdrop") { target ->
            RatioFillImage(url = target, modifier = Modifier.fillMaxSize())
        }

        val stops = veilStops(background, veil, revealFrom, revealTo)
        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(*stops)))

        // The glow is drawn only for the light tone with a reveal set. It peaks at revealFrom and
        // is gone by revealTo.
        if (tone == BackdropTone.Light && revealFrom > 0f) {
            Box(
                Modifier.fillMaxSize().background(
                    Brush.verticalGradient(
                        0f to Color.Transparent,
                        revealFrom to GLOW.copy(alpha = 0.30f),
                        revealTo to Color.Transparent,
                        1f to Color.Transparent,
                    ),
                ),
            )
        }
    }
}

/**
 * Gradient stops for the veil: solid [background] down to [revealFrom] (when set), then [veil] alpha,
 * growing denser towards the foot.
 */
private fun veilStops(
    background: Color,
    veil: Float,
    revealFrom: Float,
    revealTo: Float,
): Array<Pair<Float, Color>> {
    val top = background.copy(alpha = veil)
    val stops = ArrayList<Pair<Float, Color>>(5)
    // With a reveal, the area above revealFrom stays opaque background, then thins to the veil
    // across the band.
    if (revealFrom > 0f) {
        stops += 0f to background
        stops += revealFrom to background
        stops += revealTo to top
    } else {
        stops += 0f to top
    }
    // This stop sits at least 0.02 past revealTo and never above 0.62. With veil 0.52 the alpha is
    // 1 - 0.48 * 0.72 = 0.6544.
    stops += maxOf(revealTo + 0.02f, 0.62f) to background.copy(alpha = veil.combine(0.28f))
    // With veil 0.52 the foot alpha is 1 - 0.48 * 0.2 = 0.904.
    stops += 1f to background.copy(alpha = veil.combine(0.80f))
    return stops.toTypedArray()
}

/** Porter–Duff "over": alpha [over] painted on this alpha. */
private fun Float.combine(over: Float): Float = 1f - (1f - this) * (1f - over)

private val GLOW = Color(0xFFFFF3E0)

/** The band over which the veil fades in below [AppBackdrop]'s revealFrom. */
private const val REVEAL_BAND = 0.18f

/** The image at [url], scaled to fill [modifier]'s box at its own ratio, cut from the top down. */
@Composable
private fun RatioFillImage(url: String, modifier: Modifier = Modifier) {
    AsyncImage(
        model = url,
        contentDescription = null,
        contentScale = ContentScale.Crop,
        alignment = Alignment.TopCenter,
        modifier = modifier,
    )
}
