/*
 * Binds artworkUrl of one BrowseViewModel into a (String) -> String value.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel

private class BrowseViewModelArtworkUrl(private val receiver: BrowseViewModel) : (String) -> String {
    override fun invoke(p0: String) = receiver.artworkUrl(p0)
}
