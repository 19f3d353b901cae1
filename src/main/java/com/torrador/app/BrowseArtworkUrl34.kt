/*
 * Function object that resolves an artwork path through the browse view model's artworkUrl.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel

private class BrowseArtworkUrl34(private val viewModel: BrowseViewModel) : (String) -> String {
    override fun invoke(path: String): String = viewModel.artworkUrl(path)
}
