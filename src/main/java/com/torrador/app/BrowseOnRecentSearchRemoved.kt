/*
 * Adapts the browse view model into a function that passes each removed recent-search entry
 * straight on to it.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel
import com.torrador.app.browse.RecentSearchEntry

internal class BrowseOnRecentSearchRemoved(private val viewModel: BrowseViewModel) : (RecentSearchEntry) -> Unit {
    override fun invoke(entry: RecentSearchEntry): Unit { viewModel.onRecentSearchRemoved(entry) }
}
