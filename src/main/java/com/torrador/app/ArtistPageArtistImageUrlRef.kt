/*
 * Calling this object passes the given string to the held view model's artistImageUrl and returns
 * that string.
 */
package com.torrador.app

import com.torrador.app.artist.ArtistPageViewModel

internal class ArtistPageArtistImageUrlRef(private val receiver: ArtistPageViewModel) : (String) -> String {
  override fun invoke(trackId: String): String = receiver.artistImageUrl(trackId)
}
