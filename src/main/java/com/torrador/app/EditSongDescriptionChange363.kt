/*
 * Callback object that passes each edited description string to the view model's
 * onDescriptionChange.
 */
package com.torrador.app

import com.torrador.app.song.EditSongViewModel

private class EditSongDescriptionChange363(private val viewModel: EditSongViewModel) : (String) -> Unit {
    override fun invoke(text: String) {
        viewModel.onDescriptionChange(text)
    }
}
