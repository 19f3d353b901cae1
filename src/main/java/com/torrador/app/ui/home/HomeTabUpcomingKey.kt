/*
 * Returns the key of the album found at the given index.
 */
package com.torrador.app.ui.home

import com.torrador.app.album.Album

internal class HomeTabUpcomingKey(private val key: (Album) -> Any?, private val items: List<Album>) :
    (Int) -> Any? {
  override fun invoke(index: Int): Any? {
    return key(items[index])
  }
}
