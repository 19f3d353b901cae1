/*
 * Each invocation hands its string argument to onTitleChange on the captured
 * ArtistAlbumsViewModel.
 */
package com.torrador.app

import com.torrador.app.album.ArtistAlbumsViewModel

private class ArtistAlbumsViewModelOnTitleChange(private val receiver: ArtistAlbumsViewModel) : (String) -> Unit {
    override fun invoke(p0: String) = receiver.onTitleChange(p0)
}
