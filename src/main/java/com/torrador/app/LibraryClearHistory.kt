package com.torrador.app

import com.torrador.app.library.LibraryViewModel

// Roteia ação do Library para o seu ViewModel.
private class LibraryClearHistory(private val viewModel: LibraryViewModel) : () -> Unit {
    /**
     * Takes no arguments, so this class asks for no confirmation first.
     */
    override fun invoke() = viewModel.clearHistory()
}
