/*
 * Forwards each id string to the library view model's toggleLike as a callback.
 */
package com.torrador.app

import com.torrador.app.library.LibraryViewModel

private class LibraryToggleLike384(private val viewModel: LibraryViewModel) : (String) -> Unit {
    override fun invoke(id: String) =
        viewModel.toggleLike(id)
}
