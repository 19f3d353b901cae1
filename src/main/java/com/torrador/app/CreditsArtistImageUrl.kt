/*
 * Passes its string to CreditsViewModel.artistImageUrl and returns whatever string that call
 * yields.
 */
package com.torrador.app

import com.torrador.app.song.CreditsViewModel

internal class CreditsArtistImageUrl(private val viewModel: CreditsViewModel) : Function1<String, String> {
    override fun invoke(p1: String): String = viewModel.artistImageUrl(p1)
}
