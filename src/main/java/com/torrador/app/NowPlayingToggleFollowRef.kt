/*
 * Calling this no-argument object runs toggleFollow on the wrapped view model.
 */
package com.torrador.app

import com.torrador.app.playback.NowPlayingViewModel

internal class NowPlayingToggleFollowRef(private val receiver: NowPlayingViewModel) : () -> Unit {
  override fun invoke() = receiver.toggleFollow()
}
