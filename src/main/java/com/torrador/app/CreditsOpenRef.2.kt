/*
 * Callback that receives a SongWithArtist and hands it unchanged to the credits view model's open
 * method, returning nothing.
 */
package com.torrador.app

import com.torrador.app.song.CreditsViewModel
import com.torrador.app.song.SongWithArtist

private class CreditsOpenRef(private val viewModel: CreditsViewModel) : (SongWithArtist) -> Unit {
    override fun invoke(song: SongWithArtist) {
        viewModel.open(song)
    }
}
