/*
 * Gives toggleSaved on a fixed receiver the shape of a no-argument () -> Unit callback.
 */
package com.torrador.app

import com.torrador.app.album.AlbumPageViewModel

/**
 * Method-reference shim for [AlbumPageViewModel.toggleSaved].
 */
private class AlbumPageViewModelToggleSaved(private val receiver: AlbumPageViewModel) : () -> Unit {
    override fun invoke() = receiver.toggleSaved()
}
