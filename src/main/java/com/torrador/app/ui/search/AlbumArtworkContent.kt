/*
 * Wraps an album and a function that turns a cover path into a URL as a composable slot that takes
 * a modifier, so a caller can hand the cover over as a lambda value.
 */
package com.torrador.app.ui.search

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage
import com.torrador.app.album.Album

// Draws the album cover when it has one; nothing otherwise.
private class AlbumArtworkContent(
    private val album: Album,
    private val artworkUrlFor: (String) -> String,
) : @Composable (Modifier) -> Unit {
    @Composable
    override fun invoke(it: Modifier) {
        // The URL function runs only when coverPath is non-null; with no path nothing is emitted,
        // so the modifier's size is not applied.
        val url = album.coverPath?.let { path -> artworkUrlFor(path) }
        if (url != null) {
            // Crop scales the image to fill the modifier's bounds and trims any overflow.
            AsyncImage(
                model = url,
                contentDescription = null,
                modifier = it,
                contentScale = ContentScale.Crop,
            )
        }
    }
}
