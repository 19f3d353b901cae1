/*
 * Hands each song it receives to the playlist view model's addSuggestion, returning that call's
 * Unit result.
 */
package com.torrador.app

import com.torrador.app.playlist.PlaylistViewModel
import com.torrador.app.song.SongWithArtist

private class PlaylistAddSuggestion394_14(private val viewModel: PlaylistViewModel) : (SongWithArtist) -> Unit {
    override fun invoke(song: SongWithArtist) =
        viewModel.addSuggestion(song)
}
