/*
 * Draws one fixed-width album tile for a lazy list: a list index picks an album from the stored
 * list, and clicking the tile passes that album to the open callback.
 */
package com.torrador.app.ui.search

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.torrador.app.album.Album

/** Album browse tile. */
private class SearchTabBrowseItem(
    private val items: List<Album>,
    private val artworkUrlFor: (Album) -> String,
    private val onOpenAlbum: (Album) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val album = items[index]
        AlbumCard(
            album = album,
            artworkUrlFor = artworkUrlFor,
            onClick = { onOpenAlbum(album) },
            modifier = Modifier.width(132.dp),
        )
    }
}
