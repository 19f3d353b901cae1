package com.torrador.app

import com.torrador.app.song.MySongsViewModel

/**
 * Cropped-artwork callback. A named `(ByteArray) -> Unit` class that stands in for a bound
 * reference to the view model method and forwards the cropped bytes to it.
 */
class MySongsArtworkCropped(private val viewModel: MySongsViewModel) : (ByteArray) -> Unit {
    /**
     * Passes the same array instance, so later writes by the caller remain visible.
     */
    override fun invoke(artwork: ByteArray) = viewModel.onArtworkCropped(artwork)
}
