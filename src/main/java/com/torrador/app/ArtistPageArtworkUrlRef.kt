/*
 * Calling this object passes its string argument to the held view model's artworkUrl and returns
 * what comes back.
 */
package com.torrador.app

import com.torrador.app.artist.ArtistPageViewModel

internal class ArtistPageArtworkUrlRef(private val receiver: ArtistPageViewModel) : (String) -> String {
  override fun invoke(trackId: String): String = receiver.artworkUrl(trackId)
}
