/*
 * Renders one playlist card in a lazy list of search results. For a given index it reads the
 * playlist, takes its save count, covers and song count from the captured browse state, and
 * remembers a click callback bound to that playlist before calling PublicPlaylistCard. When the
 * maps have no entry for the playlist id, the counts fall back to zero. The dirty-bit check uses
 * the same scope and index scheme as the recent-search rows and can skip the whole card.
 */
package com.torrador.app.ui.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.torrador.app.browse.BrowseUiState
import com.torrador.app.playlist.Playlist
import com.torrador.app.ui.components.PublicPlaylistCard
import com.torrador.app.ui.components.playlistCovers

import kotlin.jvm.functions.Function4

/**
 * Counts and previews are read from the BrowseUiState instance captured here, not from any later
 * state.
 */
class SearchPlaylistItemContent(
  private val `$items`: List<Playlist>,
  private val `$state`: BrowseUiState,
  private val `$artworkUrlFor`: kotlin.jvm.functions.Function1<Playlist, String?>,
  private val `$onOpenPlaylist`: kotlin.jvm.functions.Function1<Playlist, Unit>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
  override fun invoke(
    `$this$item`: LazyItemScope,
    it: Int,
    `$composer`: Composer,
    `$changed`: Int,
  ) {
    sourceInformation(`$composer`, "CN(it)178@8834L22:LazyDsl.kt#428nma")
    // Low bits record whether the scope and the index changed since the last composition.
    var `$dirty` = `$changed`
    // If the caller gave no scope bits, 4 marks the scope as changed and 2 as unchanged. For the
    // index, 32 marks it as changed and 16 as unchanged.
    if ((`$changed` and 6) == 0) {
      `$dirty` = (if (`$composer`.changed(`$this$item`)) 4 else 2) or `$changed`
    }
    if ((`$changed` and 0x30) == 0) {
      `$dirty` = `$dirty` or (if (`$composer`.changed(it)) 32 else 16)
    }
    // Skipping requires the masked value to equal 146, which is 128 + 16 + 2. That means bit 128
    // is set, the index and scope bits read as unchanged, and bit 1 is clear.
    if (`$composer`.shouldExecute((`$dirty` and 0x93) != 146, `$dirty` and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(802480018, `$dirty`, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
      }
      // The index must lie within $items, or this read throws.
      val playlist: Playlist = `$items`[it]
      `$composer`.startReplaceGroup(-1172106282)
      sourceInformation(`$composer`, "CN(playlist)*442@19719L28,430@18869L904:SearchTab.kt#tb4ajq")
      // A playlist id that has no entry in playlistSaveCounts shows 0. For example, an empty map
      // gives 0L.
      val saveCount: Long = `$state`.playlistSaveCounts[playlist.id] ?: 0L
      // The covers are built from the same preview map that supplies the song count below.
      val blobs: List<String> = playlistCovers(playlist, `$state`.playlistPreviews)
      // The song count falls back to 0 when playlistPreviews has no entry for this playlist id.
      val songCount: Int = `$state`.playlistPreviews[playlist.id]?.songCount ?: 0
      sourceInformationMarkerStart(`$composer`, 1209142433, "CC(remember):SearchTab.kt#9igjgp")
      // The non-short-circuit or records both values on every pass. The callback is rebuilt only
      // when the handler or the playlist changes, or when the slot is still empty.
      val invalid = `$composer`.changed(`$onOpenPlaylist`) or `$composer`.changed(playlist)
      var onClick = `$composer`.rememberedValue()
      if (invalid || onClick === Composer.Empty) {
        onClick = SearchPlaylistOpenAction(`$onOpenPlaylist`, playlist)
        `$composer`.updateRememberedValue(onClick)
      }
      sourceInformationMarkerEnd(`$composer`)
      // The cast holds because this remembered slot is only ever filled with a
      // SearchPlaylistOpenAction.
      PublicPlaylistCard(
        playlist,
        saveCount,
        `$artworkUrlFor`,
        onClick as Function0<Unit>,
        songCount,
        false,
        blobs,
        `$composer`,
        196608,
        0,
      )
      `$composer`.endReplaceGroup()
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      `$composer`.skipToGroupEnd()
    }
  }
}
