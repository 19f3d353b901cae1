/*
 * Adapts the playlist view model into a no-argument function that calls retry.
 */
package com.torrador.app

import com.torrador.app.playlist.PlaylistViewModel

internal class PlaylistRetry(
    private val viewModel: PlaylistViewModel,
) : () -> Unit {
    override fun invoke(): Unit { viewModel.retry() }
}
