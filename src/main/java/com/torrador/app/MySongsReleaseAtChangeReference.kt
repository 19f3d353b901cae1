/*
 * A (String?) -> Unit that passes each value, null included, to
 * MySongsViewModel.onReleaseAtChange.
 */
package com.torrador.app

import com.torrador.app.song.MySongsViewModel

internal class MySongsReleaseAtChangeReference(private val viewModel: MySongsViewModel) : (String?) -> Unit {
    override fun invoke(value: String?) = viewModel.onReleaseAtChange(value)
}
