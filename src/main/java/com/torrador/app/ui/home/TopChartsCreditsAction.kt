/*
 * A no-argument function object that passes its stored song to the credits callback when invoked.
 */
package com.torrador.app.ui.home

import com.torrador.app.song.SongWithArtist

internal class TopChartsCreditsAction(
    private val onOpenCredits: (SongWithArtist) -> Unit,
    private val song: SongWithArtist,
) : () -> Unit {
    override fun invoke() = onOpenCredits(song)
}
