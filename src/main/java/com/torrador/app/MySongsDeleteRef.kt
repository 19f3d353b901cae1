/*
 * Callback that takes a Song and forwards it to the songs view model's delete, returning Unit.
 */
package com.torrador.app

import com.torrador.app.song.MySongsViewModel
import com.torrador.app.song.Song

private class MySongsDeleteRef(private val viewModel: MySongsViewModel) : (Song) -> Unit {
    override fun invoke(song: Song) {
        viewModel.delete(song)
    }
}
