/*
 * Wraps the artist follow toggle as a no-argument callback; the trailing Unit discards any result.
 */
package com.torrador.app

import com.torrador.app.artist.ArtistPageViewModel

@Suppress("FunctionName")
fun ToggleFollowReference(viewModel: ArtistPageViewModel) = {
    viewModel.toggleFollow()
    Unit
}
