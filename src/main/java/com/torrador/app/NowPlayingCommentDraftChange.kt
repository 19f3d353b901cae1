/*
 * Binds onCommentDraftChange so each String passed in reaches this view model.
 */
package com.torrador.app

import com.torrador.app.playback.NowPlayingViewModel

fun nowPlayingCommentDraftChange(viewModel: NowPlayingViewModel): (String) -> Unit =
    viewModel::onCommentDraftChange
