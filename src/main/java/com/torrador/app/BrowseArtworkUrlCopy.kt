/*
 * Forwards its one string argument to BrowseViewModel.artworkUrl and returns that result
 * unchanged.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel

internal class BrowseArtworkUrlCopy(private val viewModel: BrowseViewModel) : Function1<String, String> {
    override fun invoke(p1: String): String = viewModel.artworkUrl(p1)
}
