package com.torrador.app

import com.torrador.app.song.EditSongViewModel

// Roteia ação do EditSong para o seu ViewModel.
private class EditSongSave(private val viewModel: EditSongViewModel) : () -> Unit {
    /**
     * Returns Unit, so callers get no result of the save from here.
     */
    override fun invoke() = viewModel.save()
}
