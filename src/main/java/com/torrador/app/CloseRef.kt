/*
 * Turns the song menu view model's close action into a no-argument function value.
 */
package com.torrador.app

import com.torrador.app.song.SongMenuViewModel

/** Closes the song menu. */
private class CloseRef(
    private val viewModel: SongMenuViewModel
) : () -> Unit {
    override fun invoke() = viewModel.close()
}
