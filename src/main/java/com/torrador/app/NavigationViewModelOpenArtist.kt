/*
 * Wraps a NavigationViewModel as a (String) -> Unit callback, and every call passes its string to
 * openArtist.
 */
package com.torrador.app

import com.torrador.app.ui.navigation.NavigationViewModel

/**
 * Method-reference shim for [NavigationViewModel.openArtist].
 */
private class NavigationViewModelOpenArtist(private val receiver: NavigationViewModel) : (String) -> Unit {
    override fun invoke(p0: String) = receiver.openArtist(p0)
}
