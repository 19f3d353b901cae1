/*
 * Renders one lazy-list entry per index by taking the playlist at that index and passing it to
 * PlaylistRow, together with its song count, the cover and title modifiers built from its id, and
 * a click callback that opens it.
 */
package com.torrador.app.ui.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.torrador.app.playlist.Playlist

internal class PlaylistItemContent(
    private val items: List<Playlist>,
    private val songCounts: Map<String, Int>,
    private val coverUrlFor: (Playlist) -> String?,
    private val onOpenPlaylist: (Playlist) -> Unit,
    private val sharedCover: @Composable (playlistId: String) -> Modifier,
    private val sharedTitle: @Composable (playlistId: String) -> Modifier,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val pl = items[index]
        // songCount is null when songCounts holds no entry for this playlist id.
        PlaylistRow(
            playlist = pl,
            songCount = songCounts[pl.id],
            coverUrlFor = coverUrlFor,
            onClick = { onOpenPlaylist(pl) },
            coverMod = sharedCover(pl.id),
            titleMod = sharedTitle(pl.id),
            modifier = with(scope) { Modifier.animateItem() },
        )
    }
}
