/*
 * Calling this object passes its string to toggleLike on the held artist-page view model.
 */
package com.torrador.app

import com.torrador.app.artist.ArtistPageViewModel

internal class ArtistPageToggleLikeRef(private val receiver: ArtistPageViewModel) : (String) -> Unit {
  override fun invoke(trackId: String) = receiver.toggleLike(trackId)
}
