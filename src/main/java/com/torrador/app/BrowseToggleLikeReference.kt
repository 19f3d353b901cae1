/*
 * A (String) -> Unit that passes each id it receives to BrowseViewModel.toggleLike.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel

internal class BrowseToggleLikeReference(private val viewModel: BrowseViewModel) : (String) -> Unit {
    override fun invoke(id: String) = viewModel.toggleLike(id)
}
