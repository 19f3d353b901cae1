/*
 * Calling this object forwards its string to artistImageUrl on the wrapped view model and returns
 * the result.
 */
package com.torrador.app

import com.torrador.app.artist.ArtistPageViewModel

internal class ArtistPageArtistImageUrlRef2(private val receiver: ArtistPageViewModel) : (String) -> String {
  override fun invoke(trackId: String): String = receiver.artistImageUrl(trackId)
}
