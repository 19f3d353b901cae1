/*
 * Renders an upcoming-album card for one lazy-list index, passing the current time, whether the
 * album is presaved, and remembered open and presave callbacks.
 */
package com.torrador.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.torrador.app.album.Album
import com.torrador.app.browse.BrowseUiState

internal class HomeTabUpcomingItemContent(
  private val items: List<Album>,
  private val state: BrowseUiState,
  private val artworkUrlFor: (String) -> String,
  private val onOpenAlbum: (Album) -> Unit,
  private val onTogglePresave: (Album) -> Unit,
  private val now: State<Long>,
) : @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope, index: Int) {
    val album = items[index]
    // Reading the State here makes this item recompose whenever now changes.
    val nowMillis = now.value
    // Presave status comes from the shared browse state, not from the album itself.
    val isPresaved = state.presavedAlbumIds.contains(album.id)
    val artworkUrlFor = artworkUrlFor
    val onOpenAlbum = remember(onOpenAlbum, album) { { onOpenAlbum(album) } }
    // Each callback is remembered against its handler and album, keeping the lambda the same
    // across recompositions.
    val onTogglePresave = remember(onTogglePresave, album) { { onTogglePresave(album) } }
    UpcomingCard(
      album, nowMillis, isPresaved,
      artworkUrlFor, onOpenAlbum, onTogglePresave,
    )
  }
}
