/*
 * Renders one row of the playlists grid inside a lazy list by looking up the row by index and
 * laying its tiles side by side with equal weights. Taps either open the tapped playlist or set
 * the caller-owned creating flag.
 */
package com.torrador.app.ui.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torrador.app.playlist.Playlist

/**
 * Content of one row of the playlists grid: its tiles side by side, where a `null` entry
 * stands for the New playlist tile.
 */
internal class PlaylistsScreenItemContent(
    private val items: List<List<Playlist?>>,
    private val coverUrlFor: (Playlist) -> String?,
    private val onOpenPlaylist: (Playlist) -> Unit,
    private val creating: MutableState<Boolean>,
) {
    /**
     * The lazy list calls this with the row's index, which must lie within items or the list
     * lookup throws.
     */
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val row = items[index]
        // animateItem lets the row animate when rows are added, removed or moved.
        Row(
            modifier = Modifier
                .animateItem()
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each tile gets weight 1, so two tiles split the width left after the 14 dp gap
            // evenly.
            row.forEach { playlist ->
                if (playlist == null) {
                    // Setting the shared flag to true is this tile's only effect; code reading
                    // creating decides what follows.
                    NewPlaylistTile(onClick = { creating.value = true }, modifier = Modifier.weight(1f))
                } else {
                    PlaylistTile(
                        playlist = playlist,
                        coverUrlFor = coverUrlFor,
                        onClick = { onOpenPlaylist(playlist) },
                        modifier = Modifier.weight(1f),
                    )
                }
            }
            // Fill the empty column so a lone tile keeps its normal width.
            if (row.size == 1) Spacer(Modifier.weight(1f))
        }
    }
}
