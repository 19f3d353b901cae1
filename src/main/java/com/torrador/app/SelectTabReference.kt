/*
 * Wraps the artist page's tab selection as a callback that takes an ArtistTab.
 */
package com.torrador.app

import com.torrador.app.artist.ArtistPageViewModel
import com.torrador.app.artist.ArtistTab

@Suppress("FunctionName")
fun SelectTabReference(viewModel: ArtistPageViewModel) = { tab: ArtistTab ->
    viewModel.selectTab(tab)
}
