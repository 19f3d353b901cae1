/*
 * Callback object that forwards each title string unchanged to the view model's onTitleChange.
 */
package com.torrador.app

import com.torrador.app.song.EditSongViewModel

private class EditSongTitleChange362(private val viewModel: EditSongViewModel) : (String) -> Unit {
    override fun invoke(t: String) {
        viewModel.onTitleChange(t)
    }
}
