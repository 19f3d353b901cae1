package com.torrador.app

import com.torrador.app.song.EditSongViewModel

// Roteia ação do EditSong para o seu ViewModel.
private class EditSongGenreSelected(private val viewModel: EditSongViewModel) : (String) -> Unit {
    /**
     * Passes the genre string on as given; nothing is checked here.
     */
    override fun invoke(genre: String) = viewModel.onGenreSelected(genre)
}
