/*
 * Behaves the same as BrowseArtworkUrlReference: each call returns BrowseViewModel.artworkUrl for
 * the given path.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel

/** Bound reference for artwork URLs. */
internal class BrowseArtworkUrlReferenceSecond(private val viewModel: BrowseViewModel) : (String) -> String {
    override fun invoke(path: String): String = viewModel.artworkUrl(path)
}
