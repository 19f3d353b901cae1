/*
 * Binds one song to a menu handler, so that a later call with no arguments opens that song's menu.
 */
package com.torrador.app.ui.search

import com.torrador.app.song.SongWithArtist

internal class SongOpenMenuAction(
  private val `$onOpenMenu`: (SongWithArtist) -> Unit,
  private val `$song`: SongWithArtist,
) : Function0<Unit> {
  override fun invoke() {
    `$onOpenMenu`(`$song`)
  }
}
