/*
 * Function object that maps an artwork path to the song editor's artworkUrl result.
 */
package com.torrador.app

import com.torrador.app.song.EditSongViewModel

private class EditSongArtworkUrl361(private val viewModel: EditSongViewModel) : (String) -> String {
    override fun invoke(path: String): String = viewModel.artworkUrl(path)
}
