/*
 * No-argument callback that calls togglePlayPause on the player view model captured at
 * construction.
 */
package com.torrador.app

import com.torrador.app.playback.PlayerViewModel

private class PlayerTogglePlayPauseRef(private val viewModel: PlayerViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.togglePlayPause()
    }
}
