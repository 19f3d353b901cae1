package com.torrador.app

import com.torrador.app.song.SongMenuViewModel

/** Starts naming a new playlist. */
private class StartNamingPlaylistRef(
    private val viewModel: SongMenuViewModel
) : () -> Unit {
    /**
     * Each call forwards to the view model, and nothing is checked here first.
     */
    override fun invoke() = viewModel.startNamingPlaylist()
}
