/*
 * Calling this no-argument object runs refresh on the wrapped view model.
 */
package com.torrador.app

import com.torrador.app.artist.ArtistPageViewModel

internal class ArtistPageRefreshRef(private val receiver: ArtistPageViewModel) : () -> Unit {
  override fun invoke() = receiver.refresh()
}
