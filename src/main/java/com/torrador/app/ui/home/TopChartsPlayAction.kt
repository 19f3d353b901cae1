/*
 * A function object that starts playback of its stored song when invoked.
 */
package com.torrador.app.ui.home

import com.torrador.app.song.SongWithArtist

internal class TopChartsPlayAction(
    private val onPlay: (SongWithArtist) -> Unit,
    private val song: SongWithArtist,
) : () -> Unit {
    override fun invoke() = onPlay(song)
}
