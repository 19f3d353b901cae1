/*
 * Maps an index to the content type of the album at that position.
 */
package com.torrador.app.ui.home

import com.torrador.app.album.Album

internal class HomeTabUpcomingContentType(
  private val contentType: (Album) -> Any?,
  private val items: List<Album>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? {
    return contentType(items[index])
  }
}
