/*
 * A function object that opens the menu for its stored song when invoked.
 */
package com.torrador.app.ui.home

import com.torrador.app.song.SongWithArtist

internal class TopChartsMenuAction(
    private val onOpenMenu: (SongWithArtist) -> Unit,
    private val song: SongWithArtist,
) : () -> Unit {
    override fun invoke() = onOpenMenu(song)
}
