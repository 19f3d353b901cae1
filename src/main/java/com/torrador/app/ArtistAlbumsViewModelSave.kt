/*
 * Invoking this () -> Unit calls save on the held receiver.
 */
package com.torrador.app

import com.torrador.app.album.ArtistAlbumsViewModel

private class ArtistAlbumsViewModelSave(private val receiver: ArtistAlbumsViewModel) : () -> Unit {
    override fun invoke() = receiver.save()
}
