/*
 * Adapts the library view model into a function that returns its artwork URL for an id.
 */
package com.torrador.app

import com.torrador.app.library.LibraryViewModel

internal class LibraryArtworkUrl3(private val viewModel: LibraryViewModel) : (String) -> String {
    override fun invoke(id: String): String = viewModel.artworkUrl(id)
}
