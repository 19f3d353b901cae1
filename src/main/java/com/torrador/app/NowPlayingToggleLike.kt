/*
 * Binds the view model's no-argument toggleLike into a plain function value.
 */
package com.torrador.app

import com.torrador.app.playback.NowPlayingViewModel

fun nowPlayingToggleLike(viewModel: NowPlayingViewModel): () -> Unit = viewModel::toggleLike
