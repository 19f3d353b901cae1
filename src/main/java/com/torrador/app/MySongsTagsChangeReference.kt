/*
 * A (List<String>) -> Unit that passes each tag list it receives to MySongsViewModel.onTagsChange.
 */
package com.torrador.app

import com.torrador.app.song.MySongsViewModel

internal class MySongsTagsChangeReference(private val viewModel: MySongsViewModel) : (List<String>) -> Unit {
    override fun invoke(value: List<String>) = viewModel.onTagsChange(value)
}
