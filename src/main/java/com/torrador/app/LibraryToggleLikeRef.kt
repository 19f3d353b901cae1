/*
 * Calling this object forwards the given string to toggleLike on the held library view model.
 */
package com.torrador.app

import com.torrador.app.library.LibraryViewModel

internal class LibraryToggleLikeRef(private val receiver: LibraryViewModel) : (String) -> Unit {
  override fun invoke(songId: String) = receiver.toggleLike(songId)
}
