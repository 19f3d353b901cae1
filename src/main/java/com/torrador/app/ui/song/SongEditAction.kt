package com.torrador.app.ui.song

import com.torrador.app.song.Song

// Opens the editor for the given row's song.
internal class SongEditAction(
    private val onEdit: (Song) -> Unit,
    private val song: Song,
) : () -> Unit {
    /**
     * The song is fixed when the action is built, so a click always edits this row's song.
     */
    override fun invoke() = onEdit(song)
}
