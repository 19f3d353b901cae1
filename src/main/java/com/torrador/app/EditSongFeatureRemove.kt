package com.torrador.app

import com.torrador.app.song.EditSongViewModel

// Roteia ação do EditSong para o seu ViewModel.
private class EditSongFeatureRemove(private val viewModel: EditSongViewModel) : (String) -> Unit {
    /**
     * The feature string is forwarded as given, with no validation here.
     */
    override fun invoke(feature: String) = viewModel.onFeatureRemove(feature)
}
