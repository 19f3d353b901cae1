/*
 * Turns an index into a key by reading the playlist at that position from the captured list and
 * passing it to the captured key function.
 */
package com.torrador.app.ui.search

import com.torrador.app.playlist.Playlist

class PlaylistKeyAt(
  private val `$key`: kotlin.jvm.functions.Function1<Playlist, Any>,
  private val `$items`: List<Playlist>,
) : kotlin.jvm.functions.Function1<Int, Any?> {
  override fun invoke(it: Int): Any? {
    val `item`: Playlist = `$items`[it]
    return `$key`.invoke(`item`)
  }
}
