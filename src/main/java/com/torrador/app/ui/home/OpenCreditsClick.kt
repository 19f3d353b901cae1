/*
 * Holds a song and hands the whole song to the credits callback on each invocation.
 */
package com.torrador.app.ui.home

import com.torrador.app.song.SongWithArtist

private class OpenCreditsClick(
    private val onOpenCredits: (SongWithArtist) -> Unit,
    private val song: SongWithArtist,
) : () -> Unit {
    override fun invoke() {
        onOpenCredits(song)
    }
}
