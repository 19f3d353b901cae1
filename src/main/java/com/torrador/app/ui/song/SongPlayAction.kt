package com.torrador.app.ui.song

import com.torrador.app.song.Song

// Plays the given row's song.
internal class SongPlayAction(
    private val onPlay: (Song) -> Unit,
    private val song: Song,
) : () -> Unit {
    /**
     * The song is fixed when the action is built, so a click always plays this row's song.
     */
    override fun invoke() = onPlay(song)
}
