package com.torrador.app

import com.torrador.app.library.LibraryViewModel

// Roteia ação do Library para o seu ViewModel.
private class LibraryArtworkUrl378(private val viewModel: LibraryViewModel) : (String) -> String? {
    /**
     * A null from the view model is passed straight back to callers.
     */
    override fun invoke(key: String): String? = viewModel.artworkUrl(key)
}
