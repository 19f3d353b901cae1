/*
 * A (Boolean) -> Unit that passes each value it receives to MySongsViewModel.onAiChange.
 */
package com.torrador.app

import com.torrador.app.song.MySongsViewModel

internal class MySongsAiChangeReference(private val viewModel: MySongsViewModel) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = viewModel.onAiChange(value)
}
