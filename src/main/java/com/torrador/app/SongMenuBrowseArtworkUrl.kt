/*
 * Passes its string to BrowseViewModel.artworkUrl and returns that result, with the same body as
 * BrowseArtworkUrlCopy.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel

internal class SongMenuBrowseArtworkUrl(private val viewModel: BrowseViewModel) : Function1<String, String> {
    override fun invoke(p1: String): String = viewModel.artworkUrl(p1)
}
