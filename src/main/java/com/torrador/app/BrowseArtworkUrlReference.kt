/*
 * Each call passes the path to BrowseViewModel.artworkUrl and returns that result as it is.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel

/** Bound reference for artwork URLs. */
internal class BrowseArtworkUrlReference(private val viewModel: BrowseViewModel) : (String) -> String {
    override fun invoke(path: String): String = viewModel.artworkUrl(path)
}
