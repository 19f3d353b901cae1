/*
 * Makes the song menu view model's search handler a function value that forwards each query
 * unchanged.
 */
package com.torrador.app

import com.torrador.app.song.SongMenuViewModel

/** Playlist search text changes. */
private class PlaylistQueryChangeRef(
    private val viewModel: SongMenuViewModel
) : (String) -> Unit {
    override fun invoke(query: String) =
        viewModel.onPlaylistQueryChange(query)
}
