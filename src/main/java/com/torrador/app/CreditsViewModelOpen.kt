/*
 * Lets a CreditsViewModel act as a (SongWithArtist) -> Unit callback that forwards each item to
 * open.
 */
package com.torrador.app

import com.torrador.app.song.CreditsViewModel
import com.torrador.app.song.SongWithArtist

/**
 * Method-reference shim for [CreditsViewModel.open].
 */
private class CreditsViewModelOpen(private val receiver: CreditsViewModel) : (SongWithArtist) -> Unit {
    override fun invoke(p0: SongWithArtist) = receiver.open(p0)
}
