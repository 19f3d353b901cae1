/*
 * Binds replyTo, whose nullable SongComment parameter lets callers pass null too.
 */
package com.torrador.app

import com.torrador.app.comments.SongComment
import com.torrador.app.playback.NowPlayingViewModel

fun nowPlayingReplyTo(viewModel: NowPlayingViewModel): (SongComment?) -> Unit =
    viewModel::replyTo
