/*
 * Hands a String-to-String tag map, unchanged, to MySongsViewModel's onAlsoOnChange handler.
 */
package com.torrador.app

import com.torrador.app.song.MySongsViewModel

/** Reference-typed (see MySongsArtworkCropped). */
class MySongsAlsoOnChange(private val viewModel: MySongsViewModel) : (Map<String, String>) -> Unit {
    override fun invoke(tags: Map<String, String>) = viewModel.onAlsoOnChange(tags)
}
