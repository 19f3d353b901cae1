/*
 * Returns togglePin bound to the view model, taking a SongComment argument.
 */
package com.torrador.app

import com.torrador.app.comments.SongComment
import com.torrador.app.playback.NowPlayingViewModel

fun nowPlayingTogglePin(viewModel: NowPlayingViewModel): (SongComment) -> Unit =
    viewModel::togglePin
