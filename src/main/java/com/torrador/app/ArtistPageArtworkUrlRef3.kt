/*
 * Calling this object hands its string to the held view model's artworkUrl and returns that value
 * unchanged.
 */
package com.torrador.app

import com.torrador.app.artist.ArtistPageViewModel

internal class ArtistPageArtworkUrlRef3(private val receiver: ArtistPageViewModel) : (String) -> String {
  override fun invoke(trackId: String): String = receiver.artworkUrl(trackId)
}
