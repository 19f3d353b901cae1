/*
 * Turns the library view model into a String-to-String function by delegating to artworkUrl.
 */
package com.torrador.app

import com.torrador.app.library.LibraryViewModel

private class LibraryArtworkUrl383(private val viewModel: LibraryViewModel) : (String) -> String {
    override fun invoke(id: String) =
        viewModel.artworkUrl(id)
}
