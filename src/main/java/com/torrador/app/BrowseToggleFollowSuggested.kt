/*
 * Adapts the browse view model into a function that forwards an id to toggle following.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel

internal class BrowseToggleFollowSuggested(private val viewModel: BrowseViewModel) : (String) -> Unit {
    override fun invoke(id: String): Unit { viewModel.toggleFollowSuggested(id) }
}
