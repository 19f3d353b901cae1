/*
 * Calling this object hands the given string to openAlbum on the wrapped navigation view model.
 */
package com.torrador.app

import com.torrador.app.ui.navigation.NavigationViewModel

internal class NavigationOpenAlbumRef(private val receiver: NavigationViewModel) : (String) -> Unit {
  override fun invoke(albumId: String) = receiver.openAlbum(albumId)
}
