/*
 * Passes a title and public flag, in that order, to the library view model's createPlaylist.
 */
package com.torrador.app

import com.torrador.app.library.LibraryViewModel

private class LibraryCreatePlaylist391(private val viewModel: LibraryViewModel) : (String, Boolean) -> Unit {
    override fun invoke(title: String, isPublic: Boolean) =
        viewModel.createPlaylist(title, isPublic)
}
