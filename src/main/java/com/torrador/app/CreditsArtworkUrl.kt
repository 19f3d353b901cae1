/*
 * Passes its string to CreditsViewModel.artworkUrl and returns that call's result unchanged.
 */
package com.torrador.app

import com.torrador.app.song.CreditsViewModel

internal class CreditsArtworkUrl(private val viewModel: CreditsViewModel) : Function1<String, String> {
    override fun invoke(p1: String): String = viewModel.artworkUrl(p1)
}
