/*
 * Binds seekTo to the player view model; the function takes a Long.
 */
package com.torrador.app

import com.torrador.app.playback.PlayerViewModel

fun playerSeekTo(viewModel: PlayerViewModel): (Long) -> Unit = viewModel::seekTo
