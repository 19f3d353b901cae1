package com.torrador.app

import com.torrador.app.song.EditSongViewModel

// Roteia ação do EditSong para o seu ViewModel.
private class EditSongDiscard(private val viewModel: EditSongViewModel) : () -> Unit {
    /**
     * Returns Unit, so callers get no result of the discard from here.
     */
    override fun invoke() = viewModel.discard()
}
