/*
 * Makes the song menu view model's show-all toggle a no-argument function value with no state of
 * its own.
 */
package com.torrador.app

import com.torrador.app.song.SongMenuViewModel

/** Shows or hides all playlists. */
private class ToggleShowAllPlaylistsRef(
    private val viewModel: SongMenuViewModel
) : () -> Unit {
    override fun invoke() = viewModel.toggleShowAllPlaylists()
}
