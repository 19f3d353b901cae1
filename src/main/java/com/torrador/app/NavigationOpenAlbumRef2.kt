/*
 * Calling this object passes its string argument to the held navigation view model's openAlbum.
 */
package com.torrador.app

import com.torrador.app.ui.navigation.NavigationViewModel

internal class NavigationOpenAlbumRef2(private val receiver: NavigationViewModel) : (String) -> Unit {
  override fun invoke(albumId: String) = receiver.openAlbum(albumId)
}
