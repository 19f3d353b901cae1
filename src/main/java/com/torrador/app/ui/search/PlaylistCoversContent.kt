package com.torrador.app.ui.search

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.torrador.app.ui.components.CoverMosaic

/**
 * Wraps a playlist's cover paths and a path-to-URL function as a composable slot that takes a
 * modifier. CoverMosaic draws the covers, and the caller's modifier is passed to it unchanged.
 */
private class PlaylistCoversContent(
    private val covers: List<String>,
    private val artworkUrlFor: (String) -> String,
) : @Composable (Modifier) -> Unit {
    @Composable
    override fun invoke(it: Modifier) {
        CoverMosaic(
            covers = covers,
            artworkUrlFor = artworkUrlFor,
            modifier = it,
        )
    }
}
