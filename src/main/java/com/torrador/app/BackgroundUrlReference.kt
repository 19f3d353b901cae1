/*
 * Wraps the artist page's background URL lookup as a callback taking an id.
 */
package com.torrador.app

import com.torrador.app.artist.ArtistPageViewModel

@Suppress("FunctionName")
fun BackgroundUrlReference(viewModel: ArtistPageViewModel) = { id: String ->
    viewModel.backgroundUrl(id)
}
