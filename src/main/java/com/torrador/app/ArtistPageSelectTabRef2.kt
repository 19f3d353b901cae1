/*
 * Calling this object hands the given tab to the wrapped view model's selectTab.
 */
package com.torrador.app

import com.torrador.app.artist.ArtistPageViewModel
import com.torrador.app.artist.ArtistTab

internal class ArtistPageSelectTabRef2(private val receiver: ArtistPageViewModel) : (ArtistTab) -> Unit {
  override fun invoke(tab: ArtistTab) = receiver.selectTab(tab)
}
