/*
 * Binds one suggested song to the add callback as an action that takes no arguments.
 */
package com.torrador.app.ui.library

import com.torrador.app.song.SongWithArtist

internal class SuggestedTrackAddAction(
    private val onAddSuggestion: (SongWithArtist) -> Unit,
    private val song: SongWithArtist,
) : () -> Unit {
    override fun invoke() {
        onAddSuggestion(song)
    }
}
