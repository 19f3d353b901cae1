/*
 * Captures an album and forwards only its id to the callback when invoked.
 */
package com.torrador.app.ui.home

import com.torrador.app.album.Album

private class OpenAlbumClick(
    private val onOpenAlbum: (String) -> Unit,
    private val album: Album,
) : () -> Unit {
    override fun invoke() {
        onOpenAlbum(album.id)
    }
}
