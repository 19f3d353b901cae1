/*
 * Same bound togglePlayPause reference as playerTogglePlayPause, under another name.
 */
package com.torrador.app

import com.torrador.app.playback.PlayerViewModel

fun playerTogglePlayPause2(viewModel: PlayerViewModel): () -> Unit = viewModel::togglePlayPause
