/*
 * Tile click action that passes its stored album to onOpenAlbum.
 */
package com.torrador.app.ui.library

import com.torrador.app.album.Album

internal class OpenAlbumTileAction(
    private val onOpenAlbum: (Album) -> Unit,
    private val album: Album,
) : () -> Unit {
    override fun invoke() = onOpenAlbum(album)
}
