package com.torrador.app

import com.torrador.app.song.EditSongViewModel

// Roteia ação do EditSong para o seu ViewModel.
private class EditSongTagsChange(private val viewModel: EditSongViewModel) : (List<String>) -> Unit {
    /**
     * Forwards the same list reference; this class makes no copy of it.
     */
    override fun invoke(tags: List<String>) = viewModel.onTagsChange(tags)
}
