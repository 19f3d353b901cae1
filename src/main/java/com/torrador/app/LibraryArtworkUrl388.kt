package com.torrador.app

import com.torrador.app.library.LibraryViewModel

// Roteia ação do Library para o seu ViewModel.
private class LibraryArtworkUrl388(private val viewModel: LibraryViewModel) : (String) -> String? {
    /**
     * The key and any null result pass through this class unchanged.
     */
    override fun invoke(key: String): String? = viewModel.artworkUrl(key)
}
