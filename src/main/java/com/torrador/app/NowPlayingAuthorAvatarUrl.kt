/*
 * Exposes authorAvatarUrl of the now-playing view model as a bound function.
 */
package com.torrador.app

import com.torrador.app.playback.NowPlayingViewModel

fun nowPlayingAuthorAvatarUrl(viewModel: NowPlayingViewModel): (String) -> String =
    viewModel::authorAvatarUrl
