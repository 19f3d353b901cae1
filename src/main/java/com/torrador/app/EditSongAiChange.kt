package com.torrador.app

import com.torrador.app.song.EditSongViewModel

// Roteia ação do EditSong para o seu ViewModel.
private class EditSongAiChange(private val viewModel: EditSongViewModel) : (Boolean) -> Unit {
    /**
     * Forwards the Boolean as given; this class keeps no earlier state.
     */
    override fun invoke(ai: Boolean) = viewModel.onAiChange(ai)
}
