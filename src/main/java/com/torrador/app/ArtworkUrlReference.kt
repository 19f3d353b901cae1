package com.torrador.app

import com.torrador.app.browse.BrowseViewModel

/** Adapts [BrowseViewModel.artworkUrl] to a single-arg function type. */
private class ArtworkUrlReference(private val receiver: BrowseViewModel) : (String) -> String? {
    /**
     * Passes through the view model's result, including null when it returns none.
     */
    override fun invoke(p1: String): String? = receiver.artworkUrl(p1)
}
