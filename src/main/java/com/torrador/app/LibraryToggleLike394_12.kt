/*
 * Acts as a String callback that hands the id to the library view model's toggleLike.
 */
package com.torrador.app

import com.torrador.app.library.LibraryViewModel

private class LibraryToggleLike394_12(private val viewModel: LibraryViewModel) : (String) -> Unit {
    override fun invoke(id: String) =
        viewModel.toggleLike(id)
}
