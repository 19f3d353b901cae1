/*
 * Serves as a song callback that hands each song to the playlist view model's removeSong.
 */
package com.torrador.app

import com.torrador.app.playlist.PlaylistViewModel
import com.torrador.app.song.SongWithArtist

private class PlaylistRemoveSong394_13(private val viewModel: PlaylistViewModel) : (SongWithArtist) -> Unit {
    override fun invoke(song: SongWithArtist) =
        viewModel.removeSong(song)
}
