/*
 * Calling this object forwards the string it gets to artworkUrl on the wrapped view model and
 * returns the result.
 */
package com.torrador.app

import com.torrador.app.artist.ArtistPageViewModel

internal class ArtistPageArtworkUrlRef2(private val receiver: ArtistPageViewModel) : (String) -> String {
  override fun invoke(trackId: String): String = receiver.artworkUrl(trackId)
}
