/*
 * Calling this object passes the given string to the held view model's backgroundUrl and returns
 * the result.
 */
package com.torrador.app

import com.torrador.app.artist.ArtistPageViewModel

internal class ArtistPageBackgroundUrlRef(private val receiver: ArtistPageViewModel) : (String) -> String {
  override fun invoke(trackId: String): String = receiver.backgroundUrl(trackId)
}
