package com.torrador.app

import com.torrador.app.song.SongMenuViewModel

/** Opens the song menu's playlist picker. */
private class ShowPlaylistPickerRef(
    private val viewModel: SongMenuViewModel
) : () -> Unit {
    /**
     * Stateless forwarder: each invocation calls the view model, with no check first.
     */
    override fun invoke() = viewModel.showPlaylistPicker()
}
