/*
 * Adapts the library view model into a function that returns its image URL for an artist id.
 */
package com.torrador.app

import com.torrador.app.library.LibraryViewModel

internal class LibraryArtistImageUrl(private val viewModel: LibraryViewModel) : (String) -> String {
    override fun invoke(artistId: String): String = viewModel.artistImageUrl(artistId)
}
