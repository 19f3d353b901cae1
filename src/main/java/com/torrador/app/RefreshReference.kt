/*
 * Wraps the artist page refresh as a no-argument callback; the trailing Unit discards any result.
 */
package com.torrador.app

import com.torrador.app.artist.ArtistPageViewModel

@Suppress("FunctionName")
fun RefreshReference(viewModel: ArtistPageViewModel) = {
    viewModel.refresh()
    Unit
}
