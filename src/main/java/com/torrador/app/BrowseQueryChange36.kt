/*
 * Callback object that forwards each search query string to the view model's onQueryChange.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel

private class BrowseQueryChange36(private val viewModel: BrowseViewModel) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.onQueryChange(query)
    }
}
