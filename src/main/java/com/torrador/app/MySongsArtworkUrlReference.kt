package com.torrador.app

import com.torrador.app.song.MySongsViewModel

/** Bound reference for the row artwork. */
internal class MySongsArtworkUrlReference(private val viewModel: MySongsViewModel) : (String) -> String {
    /**
     * The path is forwarded unchanged, and the returned URL comes from the view model.
     */
    override fun invoke(path: String): String = viewModel.artworkUrl(path)
}
