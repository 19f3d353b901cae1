package com.torrador.app

import com.torrador.app.song.CreditsViewModel
import com.torrador.app.song.SongWithArtist

/** Bound reference back into the view model. */
internal class CreditsOpenReference(private val viewModel: CreditsViewModel) : (SongWithArtist) -> Unit {
    /**
     * The chosen song is passed straight through to the credits view model.
     */
    override fun invoke(song: SongWithArtist) = viewModel.open(song)
}
