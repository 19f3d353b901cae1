/*
 * Wraps toggleFollow as a no-argument function tied to this view model.
 */
package com.torrador.app

import com.torrador.app.playback.NowPlayingViewModel

fun nowPlayingToggleFollow(viewModel: NowPlayingViewModel): () -> Unit = viewModel::toggleFollow
