/*
 * Repeats nowPlayingAuthorAvatarUrl, binding the same authorAvatarUrl method under another name.
 */
package com.torrador.app

import com.torrador.app.playback.NowPlayingViewModel

fun nowPlayingAuthorAvatarUrl2(viewModel: NowPlayingViewModel): (String) -> String =
    viewModel::authorAvatarUrl
