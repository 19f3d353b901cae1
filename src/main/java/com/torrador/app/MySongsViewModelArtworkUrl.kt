/*
 * Binds artworkUrl of one MySongsViewModel into a (String) -> String function value.
 */
package com.torrador.app

import com.torrador.app.song.MySongsViewModel

private class MySongsViewModelArtworkUrl(private val receiver: MySongsViewModel) : (String) -> String {
    override fun invoke(p0: String) = receiver.artworkUrl(p0)
}
