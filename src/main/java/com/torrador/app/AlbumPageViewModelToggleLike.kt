/*
 * Exposes a held view model as a (String) -> Unit callback that forwards its string to toggleLike.
 */
package com.torrador.app

import com.torrador.app.album.AlbumPageViewModel

/**
 * Method-reference shim for [AlbumPageViewModel.toggleLike].
 */
private class AlbumPageViewModelToggleLike(private val receiver: AlbumPageViewModel) : (String) -> Unit {
    override fun invoke(p0: String) = receiver.toggleLike(p0)
}
