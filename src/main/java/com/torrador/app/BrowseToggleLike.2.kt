/*
 * Adapts the browse view model into a function that forwards each id to toggleLike.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel

internal class BrowseToggleLike(private val viewModel: BrowseViewModel) : (String) -> Unit {
    override fun invoke(id: String): Unit { viewModel.toggleLike(id) }
}
