package com.torrador.app

import com.torrador.app.song.FeatureSearchViewModel

// Roteia ação do FeatureSearch para o seu ViewModel.
private class FeatureSearchArtistImageUrl(private val viewModel: FeatureSearchViewModel) : (String) -> String? {
    /**
     * A null result is returned to the caller as is, not replaced.
     */
    override fun invoke(artist: String): String? = viewModel.artistImageUrl(artist)
}
