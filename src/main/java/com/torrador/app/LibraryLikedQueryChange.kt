package com.torrador.app

import com.torrador.app.library.LibraryViewModel

// Roteia ação do Library para o seu ViewModel.
private class LibraryLikedQueryChange(private val viewModel: LibraryViewModel) : (String) -> Unit {
    /**
     * Every query change is forwarded at once, with no debounce here.
     */
    override fun invoke(query: String) = viewModel.onLikedQueryChange(query)
}
