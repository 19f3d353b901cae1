/*
 * Binds deleteComment to this view model; the returned function takes a SongComment.
 */
package com.torrador.app

import com.torrador.app.comments.SongComment
import com.torrador.app.playback.NowPlayingViewModel

fun nowPlayingDeleteComment(viewModel: NowPlayingViewModel): (SongComment) -> Unit =
    viewModel::deleteComment
