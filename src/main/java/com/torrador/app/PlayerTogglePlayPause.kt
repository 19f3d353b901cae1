/*
 * Returns togglePlayPause as a no-argument function bound to this player view model.
 */
package com.torrador.app

import com.torrador.app.playback.PlayerViewModel

fun playerTogglePlayPause(viewModel: PlayerViewModel): () -> Unit = viewModel::togglePlayPause
