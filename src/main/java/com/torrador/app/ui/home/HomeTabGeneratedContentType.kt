/*
 * Maps a lazy-list index to a content type by applying contentType to the generated playlist at
 * that position.
 */
package com.torrador.app.ui.home

import com.torrador.app.browse.GeneratedPlaylist

internal class HomeTabGeneratedContentType(
  private val contentType: (GeneratedPlaylist) -> Any?,
  private val items: List<GeneratedPlaylist>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? {
    return contentType(items[index])
  }
}
