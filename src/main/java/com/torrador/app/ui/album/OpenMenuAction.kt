/*
 * Binds one song to the menu callback so a row can call it with no arguments.
 */
package com.torrador.app.ui.album

import com.torrador.app.song.SongWithArtist

internal class OpenMenuAction(
    private val onOpenMenu: (SongWithArtist) -> Unit,
    private val song: SongWithArtist,
) : () -> Unit {
    override fun invoke() = onOpenMenu(song)
}
