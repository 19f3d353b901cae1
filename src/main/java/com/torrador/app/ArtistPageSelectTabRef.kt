/*
 * Calling this object with a tab forwards it to selectTab on the held view model.
 */
package com.torrador.app

import com.torrador.app.artist.ArtistPageViewModel
import com.torrador.app.artist.ArtistTab

internal class ArtistPageSelectTabRef(private val receiver: ArtistPageViewModel) : (ArtistTab) -> Unit {
  override fun invoke(tab: ArtistTab) = receiver.selectTab(tab)
}
