/*
 * Exposes the library view model's clearHistory as a no-argument callback returning Unit.
 */
package com.torrador.app

import com.torrador.app.library.LibraryViewModel

private class LibraryClearHistory387(private val viewModel: LibraryViewModel) : () -> Unit {
    override fun invoke() =
        viewModel.clearHistory()
}
