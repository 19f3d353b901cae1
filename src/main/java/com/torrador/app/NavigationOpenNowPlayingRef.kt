/*
 * Calling this no-argument object runs openNowPlaying on the held navigation view model.
 */
package com.torrador.app

import com.torrador.app.ui.navigation.NavigationViewModel

internal class NavigationOpenNowPlayingRef(private val receiver: NavigationViewModel) : () -> Unit {
  override fun invoke() = receiver.openNowPlaying()
}
