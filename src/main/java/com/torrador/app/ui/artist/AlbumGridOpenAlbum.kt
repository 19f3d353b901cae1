/*
 * Binds one album so that invoking it opens that album by its id.
 */
package com.torrador.app.ui.artist

import com.torrador.app.album.Album

internal class AlbumGridOpenAlbum(
    private val onOpenAlbum: (String) -> Unit,
    private val album: Album,
) : () -> Unit {
    override fun invoke() { onOpenAlbum(album.id) }
}
