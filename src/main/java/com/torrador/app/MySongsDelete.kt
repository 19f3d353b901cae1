/*
 * Exposes the my songs view model's delete as a (Song) -> Unit, forwarding the song object without
 * checking it.
 */
package com.torrador.app

import com.torrador.app.song.MySongsViewModel
import com.torrador.app.song.Song

internal class MySongsDelete(private val viewModel: MySongsViewModel) : (Song) -> Unit {
    override fun invoke(song: Song) {
        viewModel.delete(song)
    }
}
