/*
 * Makes the song menu view model's playlist toggle a one-argument function value.
 */
package com.torrador.app

import com.torrador.app.playlist.PlaylistSummary
import com.torrador.app.song.SongMenuViewModel

/** Toggles one playlist's selection. */
private class TogglePlaylistSelectionRef(
    private val viewModel: SongMenuViewModel
) : (PlaylistSummary) -> Unit {
    /**
     * The given summary goes to the view model unchanged, and this class keeps no selection of its
     * own.
     */
    override fun invoke(playlist: PlaylistSummary) =
        viewModel.togglePlaylistSelection(playlist)
}
