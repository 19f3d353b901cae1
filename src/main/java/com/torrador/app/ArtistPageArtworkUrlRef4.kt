/*
 * Calling this object sends its string argument through artworkUrl on the wrapped view model and
 * returns the answer.
 */
package com.torrador.app

import com.torrador.app.artist.ArtistPageViewModel

internal class ArtistPageArtworkUrlRef4(private val receiver: ArtistPageViewModel) : (String) -> String {
  override fun invoke(trackId: String): String = receiver.artworkUrl(trackId)
}
