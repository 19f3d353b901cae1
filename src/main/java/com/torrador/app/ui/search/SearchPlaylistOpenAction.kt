/*
 * Binds one search-result playlist to an open handler, so that a later call with no arguments
 * opens that playlist.
 */
package com.torrador.app.ui.search

import com.torrador.app.playlist.Playlist

internal class SearchPlaylistOpenAction(
  private val `$onOpenPlaylist`: (Playlist) -> Unit,
  private val `$playlist`: Playlist,
) : Function0<Unit> {
  override fun invoke() {
    `$onOpenPlaylist`(`$playlist`)
  }
}
