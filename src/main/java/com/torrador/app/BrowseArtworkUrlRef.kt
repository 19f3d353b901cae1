/*
 * Path-to-URL function backed by the browse view model's artworkUrl, which returns that result
 * unchanged, null included.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel

private class BrowseArtworkUrlRef(private val viewModel: BrowseViewModel) : (String) -> String? {
    override fun invoke(path: String) = viewModel.artworkUrl(path)
}
