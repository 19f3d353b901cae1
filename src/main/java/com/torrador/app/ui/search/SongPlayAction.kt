/*
 * Binds one song to a play handler, so that a later call with no arguments plays that song.
 */
package com.torrador.app.ui.search

import com.torrador.app.song.SongWithArtist

internal class SongPlayAction(
  private val `$onPlay`: (SongWithArtist) -> Unit,
  private val `$song`: SongWithArtist,
) : Function0<Unit> {
  override fun invoke() {
    `$onPlay`(`$song`)
  }
}
