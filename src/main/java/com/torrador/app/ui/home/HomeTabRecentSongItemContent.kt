/*
 * Renders a recent-play card for the song at a lazy-list index, marking whether it is the current
 * song and whether it is playing.
 */
package com.torrador.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.torrador.app.song.SongWithArtist

internal class HomeTabRecentSongItemContent(
  private val items: List<SongWithArtist>,
  private val artworkUrlFor: (String?) -> String?,
  private val playingSongId: String?,
  private val isPlaying: Boolean,
  private val onPlay: (SongWithArtist) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope, index: Int) {
    val song = items[index]
    val artworkUrlFor = artworkUrlFor
    val isCurrent = song.id == playingSongId
    // The right-hand isPlaying is still the constructor value, since the local is not in scope in
    // its own initializer; a current but paused song gives isCurrent true and isPlaying false.
    val isPlaying = song.id == playingSongId && isPlaying
    val onPlay = remember(onPlay, song) { { onPlay(song) } }
    RecentPlayCard(
      song,
      artworkUrlFor,
      isCurrent,
      isPlaying,
      onPlay,
    )
  }
}
