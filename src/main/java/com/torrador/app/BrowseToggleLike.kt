/*
 * Forwards each key to BrowseViewModel.toggleLike, giving callers a one-argument Unit callback.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel

private class BrowseToggleLike(private val viewModel: BrowseViewModel) : (String) -> Unit {
    override fun invoke(key: String) = viewModel.toggleLike(key)
}
