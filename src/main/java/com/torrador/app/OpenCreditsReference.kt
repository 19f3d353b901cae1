/*
 * Turns the credits view model's open action into a callback that takes a song together with its
 * artist.
 */
package com.torrador.app

import com.torrador.app.song.CreditsViewModel
import com.torrador.app.song.SongWithArtist

@Suppress("FunctionName")
fun OpenCreditsReference(creditsViewModel: CreditsViewModel) = { song: SongWithArtist ->
    creditsViewModel.open(song)
}
