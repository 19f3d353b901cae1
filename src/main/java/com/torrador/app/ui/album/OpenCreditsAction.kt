/*
 * Binds one song to the credits callback so a row can call it with no arguments.
 */
package com.torrador.app.ui.album

import com.torrador.app.song.SongWithArtist

internal class OpenCreditsAction(
    private val onOpenCredits: (SongWithArtist) -> Unit,
    private val song: SongWithArtist,
) : () -> Unit {
    override fun invoke() = onOpenCredits(song)
}
