/*
 * Toggles the like state, passing only the stored song's id to the callback.
 */
package com.torrador.app.ui.home

import com.torrador.app.song.SongWithArtist

internal class TopChartsToggleLikeAction(
    private val onToggleLike: (String) -> Unit,
    private val song: SongWithArtist,
) : () -> Unit {
    override fun invoke() = onToggleLike(song.id)
}
