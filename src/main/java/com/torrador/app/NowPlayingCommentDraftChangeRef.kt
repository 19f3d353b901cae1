/*
 * Calling this object forwards each text value it receives to onCommentDraftChange on the held
 * view model.
 */
package com.torrador.app

import com.torrador.app.playback.NowPlayingViewModel

internal class NowPlayingCommentDraftChangeRef(private val receiver: NowPlayingViewModel) : (String) -> Unit {
  override fun invoke(text: String) = receiver.onCommentDraftChange(text)
}
