/*
 * A (String) -> Unit that passes each selected genre string to MySongsViewModel.onGenreSelected.
 */
package com.torrador.app

import com.torrador.app.song.MySongsViewModel

internal class MySongsGenreSelectedReference(private val viewModel: MySongsViewModel) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onGenreSelected(value)
}
