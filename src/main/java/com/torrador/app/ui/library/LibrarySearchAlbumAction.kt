/*
 * Zero-argument callback that hands the captured album to onOpenAlbum when invoked.
 */
package com.torrador.app.ui.library

import com.torrador.app.album.Album

internal class LibrarySearchAlbumAction(
    private val onOpenAlbum: Function1<Album, Unit>,
    private val album: Album,
) : Function0<Unit> {
    override fun invoke() {
        onOpenAlbum(album)
    }
}
