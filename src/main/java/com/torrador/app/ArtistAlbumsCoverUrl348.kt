/*
 * Function object that turns a path into the string returned by coverUrl.
 */
package com.torrador.app

import com.torrador.app.album.ArtistAlbumsViewModel

private class ArtistAlbumsCoverUrl348(private val viewModel: ArtistAlbumsViewModel) : (String) -> String {
    override fun invoke(path: String): String = viewModel.coverUrl(path)
}
