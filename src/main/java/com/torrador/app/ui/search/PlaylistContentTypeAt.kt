/*
 * Turns a list index into a content type by reading the playlist at that index from the captured
 * list and then applying the captured content-type function to it.
 */
package com.torrador.app.ui.search

import com.torrador.app.playlist.Playlist

class PlaylistContentTypeAt(
  private val `$contentType`: kotlin.jvm.functions.Function1<Playlist, Any?>,
  private val `$items`: List<Playlist>,
) : kotlin.jvm.functions.Function1<Int, Any?> {
  override fun invoke(it: Int): Any? {
    // An index outside the list makes this read throw.
    val `item`: Playlist = `$items`[it]
    return `$contentType`.invoke(`item`)
  }
}
