/*
 * Adapts the browse view model into a plain function that returns its image URL for an artist id.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel

internal class BrowseArtistImageUrl(private val viewModel: BrowseViewModel) : (String) -> String {
    override fun invoke(artistId: String): String = viewModel.artistImageUrl(artistId)
}
