/*
 * Binds one song to a like toggle. When invoked, it passes the handler the song's id, not the song
 * object.
 */
package com.torrador.app.ui.search

import com.torrador.app.song.SongWithArtist

internal class SongToggleLikeAction(
  private val `$onToggleLike`: (String) -> Unit,
  private val `$song`: SongWithArtist,
) : Function0<Unit> {
  override fun invoke() {
    `$onToggleLike`(`$song`.id)
  }
}
