/*
 * Passes a chosen song list, unchanged, to the album upload view model's addReleasedSongs.
 */
package com.torrador.app

import com.torrador.app.album.AlbumUploadViewModel
import com.torrador.app.song.Song

/** Reference-typed (see MySongsArtworkCropped). */
class AlbumAddReleasedSongs(private val viewModel: AlbumUploadViewModel) : (List<Song>) -> Unit {
    override fun invoke(songs: List<Song>) = viewModel.addReleasedSongs(songs)
}
