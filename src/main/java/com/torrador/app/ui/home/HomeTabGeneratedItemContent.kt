/*
 * Renders one generated playlist card per lazy-list index, pairing the playlist with its colour
 * set from the made-for-you shelf and a remembered click callback.
 */
package com.torrador.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.torrador.app.browse.BrowseUiState
import com.torrador.app.browse.GeneratedPlaylist

internal class HomeTabGeneratedItemContent(
  private val items: List<GeneratedPlaylist>,
  private val state: BrowseUiState,
  private val artworkUrlFor: (String?) -> String?,
  private val onOpenGeneratedPlaylist: (GeneratedPlaylist) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope, index: Int) {
    val playlist = items[index]
    val colors = shelfColours(state.madeForYou)
    // Picks this card's colour set by the playlist's id.
    val colorSet = colors.getValue(playlist.id)
    val artworkUrlFor = artworkUrlFor
    // Remembered per callback and playlist, so the card receives the same lambda until either of
    // them changes.
    val onOpenGeneratedPlaylist =
      remember(onOpenGeneratedPlaylist, playlist) { { onOpenGeneratedPlaylist(playlist) } }
    GeneratedPlaylistCard(
      playlist, colorSet, artworkUrlFor,
      onOpenGeneratedPlaylist,
    )
  }
}
