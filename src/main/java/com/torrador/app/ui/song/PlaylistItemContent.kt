/*
 * Draws one playlist row for a lazy list index. It looks up the playlist at that index, asks the
 * menu state whether that playlist is marked, and passes the artwork lookup through to the row.
 */
package com.torrador.app.ui.song

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.torrador.app.playlist.PlaylistSummary
import com.torrador.app.song.SongMenuUiState

internal class PlaylistItemContent(
    private val items: List<PlaylistSummary>,
    private val state: SongMenuUiState,
    private val artworkUrlFor: (PlaylistSummary) -> String?,
    private val onToggleSelection: (PlaylistSummary) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val playlist = items[index]
        // The toggle lambda captures this playlist, so a tap always acts on the row's own entry.
        PlaylistRow(
            playlist,
            state.isMarked(playlist),
            artworkUrlFor,
            { onToggleSelection(playlist) },
        )
    }
}
