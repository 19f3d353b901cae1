/*
 * Maps a lazy-list index to a key by applying key to the generated playlist at that position.
 */
package com.torrador.app.ui.home

import com.torrador.app.browse.GeneratedPlaylist

internal class HomeTabGeneratedKey(
  private val key: (GeneratedPlaylist) -> Any, private val items: List<GeneratedPlaylist>,
) : (Int) -> Any {
  override fun invoke(index: Int): Any {
    return key(items[index])
  }
}
