/*
 * Turns BrowseViewModel.artworkUrl into a function that maps a key to its URL.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel

private class BrowseArtworkUrlOne(private val viewModel: BrowseViewModel) : (String) -> String {
    override fun invoke(key: String) = viewModel.artworkUrl(key)
}
