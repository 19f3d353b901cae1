/*
 * Makes the song menu view model's title handler a function value that forwards each edit
 * unchanged.
 */
package com.torrador.app

import com.torrador.app.song.SongMenuViewModel

/** New playlist title text changes. */
private class NewPlaylistTitleChangeRef(
    private val viewModel: SongMenuViewModel
) : (String) -> Unit {
    override fun invoke(title: String) =
        viewModel.onNewPlaylistTitleChange(title)
}
