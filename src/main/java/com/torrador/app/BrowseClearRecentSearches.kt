/*
 * Adapts the browse view model into a no-argument function that clears recent searches.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel

internal class BrowseClearRecentSearches(private val viewModel: BrowseViewModel) : () -> Unit {
    override fun invoke(): Unit { viewModel.clearRecentSearches() }
}
