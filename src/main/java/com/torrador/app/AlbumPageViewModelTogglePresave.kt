/*
 * Turns togglePresave on one held view model into a no-argument () -> Unit callback.
 */
package com.torrador.app

import com.torrador.app.album.AlbumPageViewModel

/**
 * Method-reference shim for [AlbumPageViewModel.togglePresave].
 */
private class AlbumPageViewModelTogglePresave(private val receiver: AlbumPageViewModel) : () -> Unit {
    override fun invoke() = receiver.togglePresave()
}
