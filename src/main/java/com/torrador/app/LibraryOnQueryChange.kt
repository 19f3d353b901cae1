/*
 * Adapts the library view model into a function that passes each new query text to
 * onLibraryQueryChange unchanged.
 */
package com.torrador.app

import com.torrador.app.library.LibraryViewModel

internal class LibraryOnQueryChange(private val viewModel: LibraryViewModel) : (String) -> Unit {
    override fun invoke(query: String): Unit { viewModel.onLibraryQueryChange(query) }
}
