/*
 * Wraps the credits view model as a song callback that forwards each song to open.
 */
package com.torrador.app

import com.torrador.app.song.CreditsViewModel
import com.torrador.app.song.SongWithArtist

private class CreditsOpen386(private val viewModel: CreditsViewModel) : (SongWithArtist) -> Unit {
    override fun invoke(song: SongWithArtist) =
        viewModel.open(song)
}
