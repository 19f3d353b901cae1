/*
 * A no-argument action that calls MySongsViewModel's publish each time it is invoked.
 */
package com.torrador.app

import com.torrador.app.song.MySongsViewModel

/** Reference-typed (see MySongsArtworkCropped). */
class MySongsPublish(private val viewModel: MySongsViewModel) : () -> Unit {
    override fun invoke() = viewModel.publish()
}
