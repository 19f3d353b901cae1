package com.torrador.app

import com.torrador.app.song.CreditsViewModel
import com.torrador.app.song.SongWithArtist

// Roteia ação do Credits para o seu ViewModel.
private class CreditsOpen385(private val viewModel: CreditsViewModel) : (SongWithArtist) -> Unit {
    /**
     * The whole song is forwarded; none of its fields are read here.
     */
    override fun invoke(song: SongWithArtist) = viewModel.open(song)
}
