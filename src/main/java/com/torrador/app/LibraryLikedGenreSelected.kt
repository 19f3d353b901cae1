package com.torrador.app

import com.torrador.app.library.LibraryViewModel

// Roteia ação do Library para o seu ViewModel.
private class LibraryLikedGenreSelected(private val viewModel: LibraryViewModel) : (String?) -> Unit {
    /**
     * A null genre is forwarded as null, never replaced by a default.
     */
    override fun invoke(genre: String?) = viewModel.onLikedGenreSelected(genre)
}
