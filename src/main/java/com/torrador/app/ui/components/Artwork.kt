/*
 * Renders square album-art tiles: Artwork sizes, clips and fills a box, then loads the URL with
 * Coil's AsyncImage or, for a null URL, draws PlaceholderArtwork at the same size, whose Canvas of
 * three rounded bars covers 42% of the tile.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage

/** Standard album-art presentation: a clipped tile on the surface-variant color that loads the
 *  image with Coil and renders a soft placeholder when no art URL is available. */
@Composable
fun Artwork(
    url: String?,
    size: Dp,
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(8.dp),
    contentDescription: String? = null,
) {
    // Clipping before the background keeps both the fill and the loaded image inside the shape;
    // the caller's modifier runs ahead of the fixed size.
    Box(
        modifier =
            modifier
                .size(size)
                .clip(shape)
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .hairlineBorder(shape),
        contentAlignment = Alignment.Center,
    ) {
        if (url != null) {
            // Crop scales the image to cover the whole tile and cuts off the overflow, so
            // non-square art keeps its aspect ratio.
            AsyncImage(
                model = url,
                contentDescription = contentDescription,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            PlaceholderArtwork(size = size)
        }
    }
}

@Composable
fun PlaceholderArtwork(
    size: Dp,
    modifier: Modifier = Modifier,
) {
    // Snapshot theme colors before drawScope (drawScope isn't @Composable).
    val onSurfaceVariant = MaterialTheme.colorScheme.onSurfaceVariant
    val surfaceVariant = MaterialTheme.colorScheme.surfaceVariant
    val surface = MaterialTheme.colorScheme.surface

    // Lightweight equalizer-bar glyph centered on a subtle gradient surface.
    Box(
        modifier =
            modifier
                .size(size)
                .background(
                    Brush.linearGradient(
                        listOf(surfaceVariant, surface),
                    ),
                ),
        contentAlignment = Alignment.Center,
    ) {
        // Inside this lambda this.size is the canvas size in pixels, not the Dp parameter; a 48dp
        // tile gives a canvas about 20.2dp square.
        Canvas(modifier = Modifier.size(size * 0.42f)) {
            val barWidth = this.size.minDimension / 8f
            val centerY = this.size.height / 2f
            val heights = listOf(0.45f, 1.0f, 0.7f)
            // Centers are spread edge to edge: on a 100px canvas barWidth is 12.5 and x is 6.25,
            // 50 and 93.75, so the outer bars sit flush with the sides.
            heights.forEachIndexed { i, fraction ->
                val x = barWidth / 2f + i * (this.size.width - barWidth) / 2f
                // A fraction of 0.7 on that canvas gives half = 35, so the bar runs from y 15 to
                // 85 around the center, before its round caps.
                val half = (this.size.height * fraction) / 2f
                drawLine(
                    color = onSurfaceVariant,
                    start = Offset(x, centerY - half),
                    end = Offset(x, centerY + half),
                    strokeWidth = barWidth,
                    cap = StrokeCap.Round,
                )
            }
        }
    }
}
