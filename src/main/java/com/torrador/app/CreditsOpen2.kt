/*
 * Adapts the credits view model into a function that opens credits for the song it receives.
 */
package com.torrador.app

import com.torrador.app.song.CreditsViewModel
import com.torrador.app.song.SongWithArtist

internal class CreditsOpen2(private val viewModel: CreditsViewModel) : (SongWithArtist) -> Unit {
    override fun invoke(song: SongWithArtist): Unit { viewModel.open(song) }
}
