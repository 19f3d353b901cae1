/*
 * Forwards each string to onDescriptionChange on the held receiver, as a (String) -> Unit.
 */
package com.torrador.app

import com.torrador.app.album.ArtistAlbumsViewModel

private class ArtistAlbumsViewModelOnDescriptionChange(private val receiver: ArtistAlbumsViewModel) : (String) -> Unit {
    override fun invoke(p0: String) = receiver.onDescriptionChange(p0)
}
