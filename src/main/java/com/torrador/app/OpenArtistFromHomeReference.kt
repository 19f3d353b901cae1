package com.torrador.app

import com.torrador.app.ui.navigation.NavigationViewModel

/** Adapts [NavigationViewModel.openArtist] to a single-arg function type. */
private class OpenArtistFromHomeReference(private val receiver: NavigationViewModel) :
    (String) -> Unit {
    /**
     * Forwards the artist id unchanged to the captured navigation view model.
     */
    override fun invoke(p1: String) = receiver.openArtist(p1)
}
