/*
 * Returns toggleCommentLike bound to the view model, taking a String argument.
 */
package com.torrador.app

import com.torrador.app.playback.NowPlayingViewModel

fun nowPlayingToggleCommentLike(viewModel: NowPlayingViewModel): (String) -> Unit =
    viewModel::toggleCommentLike
