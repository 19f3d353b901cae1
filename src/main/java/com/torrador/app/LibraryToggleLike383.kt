package com.torrador.app

import com.torrador.app.library.LibraryViewModel

// Roteia ação do Library para o seu ViewModel.
private class LibraryToggleLike383(private val viewModel: LibraryViewModel) : (String) -> Unit {
    /**
     * Only the key is sent; the like state lives in the view model.
     */
    override fun invoke(key: String) = viewModel.toggleLike(key)
}
