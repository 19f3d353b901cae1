/*
 * Function object that resolves an artist image path through the view model's artistImageUrl.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel

private class BrowseArtistImageUrl35(private val viewModel: BrowseViewModel) : (String) -> String {
    override fun invoke(path: String): String = viewModel.artistImageUrl(path)
}
