/*
 * A (Boolean) -> Unit that passes each value it receives to MySongsViewModel.onExplicitChange.
 */
package com.torrador.app

import com.torrador.app.song.MySongsViewModel

internal class MySongsExplicitChangeReference(private val viewModel: MySongsViewModel) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = viewModel.onExplicitChange(value)
}
