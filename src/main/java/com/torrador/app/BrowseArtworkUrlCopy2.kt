/*
 * Same forwarding as BrowseArtworkUrlCopy: passes the string to BrowseViewModel.artworkUrl and
 * returns its result.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel

internal class BrowseArtworkUrlCopy2(private val viewModel: BrowseViewModel) : Function1<String, String> {
    override fun invoke(p1: String): String = viewModel.artworkUrl(p1)
}
