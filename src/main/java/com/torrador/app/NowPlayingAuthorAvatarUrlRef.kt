/*
 * Calling this object passes the given string to the held view model's authorAvatarUrl and returns
 * its result.
 */
package com.torrador.app

import com.torrador.app.playback.NowPlayingViewModel

internal class NowPlayingAuthorAvatarUrlRef(private val receiver: NowPlayingViewModel) : (String) -> String {
  override fun invoke(userId: String): String = receiver.authorAvatarUrl(userId)
}
