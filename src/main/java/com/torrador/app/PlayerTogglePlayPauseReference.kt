package com.torrador.app

import com.torrador.app.playback.PlayerViewModel

/** Bound reference for the play / pause toggle. */
internal class PlayerTogglePlayPauseReference(private val viewModel: PlayerViewModel) : () -> Unit {
    /**
     * The view model decides between play and pause, not this caller.
     */
    override fun invoke() = viewModel.togglePlayPause()
}
