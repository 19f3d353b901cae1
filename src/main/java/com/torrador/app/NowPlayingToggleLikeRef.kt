/*
 * Calling this no-argument object runs toggleLike on the wrapped view model.
 */
package com.torrador.app

import com.torrador.app.playback.NowPlayingViewModel

internal class NowPlayingToggleLikeRef(private val receiver: NowPlayingViewModel) : () -> Unit {
  override fun invoke() = receiver.toggleLike()
}
