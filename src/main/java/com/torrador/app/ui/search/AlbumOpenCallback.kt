/*
 * Binds one album to the open handler as a click callback that takes no arguments.
 */
package com.torrador.app.ui.search

import com.torrador.app.album.Album

private class AlbumOpenCallback(
    private val onOpenAlbum: (Album) -> Unit,
    private val album: Album,
) : () -> Unit {
    override fun invoke() {
        onOpenAlbum.invoke(album)
    }
}
