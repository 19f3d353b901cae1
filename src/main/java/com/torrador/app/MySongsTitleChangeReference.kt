/*
 * A (String) -> Unit that passes each title string it receives to MySongsViewModel.onTitleChange.
 */
package com.torrador.app

import com.torrador.app.song.MySongsViewModel

internal class MySongsTitleChangeReference(private val viewModel: MySongsViewModel) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onTitleChange(value)
}
