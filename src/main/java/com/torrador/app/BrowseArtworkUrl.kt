/*
 * Exposes artworkUrl as a (String) -> String value whose result is exactly what the held
 * BrowseViewModel returns for the argument.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel

// Function reference delegating to BrowseViewModel.
private class BrowseArtworkUrl(private val receiver: BrowseViewModel) : (String) -> String {
    override fun invoke(p1: String): String = receiver.artworkUrl(p1)
}
