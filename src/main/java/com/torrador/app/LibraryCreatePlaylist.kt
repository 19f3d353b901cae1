package com.torrador.app

import com.torrador.app.library.LibraryViewModel

// Roteia ação do Library para o seu ViewModel.
private class LibraryCreatePlaylist(private val viewModel: LibraryViewModel) : (String, Boolean) -> Unit {
    /**
     * Arguments keep their order: the name first, then the public flag.
     */
    override fun invoke(name: String, isPublic: Boolean) = viewModel.createPlaylist(name, isPublic)
}
