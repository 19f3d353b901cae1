package com.torrador.app.ui.components

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest

/** Max square size (px) decoded for the backdrop — artwork seen through a blur needs little detail. */
private const val BACKDROP_PX = 72
/**
 * Given in dp, so the softening scales with screen density and not with the 72px bitmap size.
 */
private val BLUR_RADIUS = 14.dp

/**
 * Theme backdrop: the current artwork blurred fullscreen, tinted back toward
 * [background] by a flat [scrim], then shaded top-and-bottom by the [shade]
 * gradient (a default gradient fading into [background] when null).
 *
 * The photo is decoded small on purpose: a 72px bitmap stretched to fill and
 * blurred 14dp looks the same as a full-res decode at a fraction of the memory
 * and blur cost. [colorFilter], when given, is applied to the artwork.
 */
@Composable
fun ArtworkBackdrop(
    artworkUrl: String?,
    background: Color,
    modifier: Modifier = Modifier,
    scrim: Float = 0.28f,
    shade: Brush? = null,
    colorFilter: ColorFilter? = null,
) {
    // Keyed on the URL, null included, so the photo dissolves into the flat
    // theme color when a track has no artwork instead of cutting away.
    Box(modifier = modifier.background(background)) {
        // Each new URL restarts a 700ms fade, and both the outgoing and incoming artwork are
        // composed and drawn during it.
        Crossfade(targetState = artworkUrl, animationSpec = tween(700), label = "backdrop") { url ->
            if (url == null) {
                // Same color as the outer Box, so fading to no artwork ends on the plain theme
                // color, still under the scrim and shade.
                Box(Modifier.fillMaxSize().background(background))
            } else {
                // Crop scales the small decode up to cover the screen, about 15x on a 1080px-wide
                // display, and the blur hides the blocks.
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(url)
                        .size(BACKDROP_PX, BACKDROP_PX)
                        .build(),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize().blur(BLUR_RADIUS),
                    contentScale = ContentScale.Crop,
                    colorFilter = colorFilter,
                )
            }
        }
        // Uniform tint so the theme's text contrast holds on any cover.
        Box(Modifier.fillMaxSize().background(background.copy(alpha = scrim)))
        // Top-and-bottom shade; the default darkens the top slightly and fades into the background at the bottom.
        Box(
            Modifier.fillMaxSize().background(
                shade ?: Brush.verticalGradient(
                    0f to lerp(background, Color.Black, 0.25f).copy(alpha = 0.34f),
                    0.3f to Color.Transparent,
                    0.58f to Color.Transparent,
                    0.8f to background.copy(alpha = 0.82f),
                    1f to background,
                )
            )
        )
    }
}
