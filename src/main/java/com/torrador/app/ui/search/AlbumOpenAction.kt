/*
 * Binds one album to an open handler, so that a click with no arguments opens that album.
 */
package com.torrador.app.ui.search

import com.torrador.app.album.Album

internal class AlbumOpenAction(
  private val `$onOpenAlbum`: (Album) -> Unit,
  private val `$album`: Album,
) : Function0<Unit> {
  override fun invoke() {
    `$onOpenAlbum`(`$album`)
  }
}
