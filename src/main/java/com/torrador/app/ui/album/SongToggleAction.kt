/*
 * Binds one song to onToggleSong so the row gets a callback with no arguments; it always passes
 * false as the flag.
 */
package com.torrador.app.ui.album

import com.torrador.app.song.Song

internal class SongToggleAction(
    private val onToggleSong: (Song, Boolean) -> Unit,
    private val song: Song,
) : () -> Unit {
    override operator fun invoke() {
        onToggleSong(song, false)
    }
}
