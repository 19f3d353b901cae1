/*
 * Binds one suggested song to the play callback as an action that takes no arguments.
 */
package com.torrador.app.ui.library

import com.torrador.app.song.SongWithArtist

internal class SuggestedTrackPlayAction(
    private val onPlaySuggestion: (SongWithArtist) -> Unit,
    private val song: SongWithArtist,
) : () -> Unit {
    override fun invoke() {
        onPlaySuggestion(song)
    }
}
