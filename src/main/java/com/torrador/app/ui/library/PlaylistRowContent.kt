/*
 * Renders one grid row of a lazy list, where each index holds a list of playlists and each entry
 * becomes an equal-weight tile inside a Row. Null entries become the new-playlist tile, which sets
 * the shared creating state to true when clicked, while real playlists open through
 * onOpenPlaylist. Cover and title modifiers come from sharedCover and sharedTitle, keyed by the
 * playlist id or by "new".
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

internal class PlaylistRowContent(
    private val items: List<List<Playlist?>>,
    private val sharedCover: @Composable (playlistId: String) -> Modifier,
    private val sharedTitle: @Composable (playlistId: String) -> Modifier,
    private val coverUrlFor: (Playlist) -> String?,
    private val onOpenPlaylist: (Playlist) -> Unit,
    private val creating: MutableState<Boolean>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // animateItem goes on the whole Row rather than on each tile, so placement animation moves
        // rows as units.
        Row(
            modifier = with(scope) { Modifier.animateItem() }
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top,
        ) {
            val rowItems = items[index]
            rowItems.forEach { pl ->
                // A null entry stands for the "new playlist" tile.
                if (pl == null) {
                    // This tile's shared modifiers are keyed by the literal "new" instead of a
                    // playlist id.
                    NewPlaylistTile(
                        coverMod = sharedCover("new"),
                        titleMod = sharedTitle("new"),
                        modifier = Modifier.weight(1f),
                        onClick = { creating.value = true },
                    )
                } else {
                    PlaylistTile(
                        playlist = pl,
                        coverUrlFor = coverUrlFor,
                        onClick = { onOpenPlaylist(pl) },
                        coverMod = sharedCover(pl.id),
                        titleMod = sharedTitle(pl.id),
                        modifier = Modifier.weight(1f),
                    )
                }
            }
            // Keeps a lone tile at the same width as in a full row.
            if (rowItems.size == 1) {
                // With one tile, the tile and the spacer each get weight 1, so the tile fills half
                // the row, as it would in a two-tile row; an empty row gets neither.
                Spacer(Modifier.weight(1f))
            }
        }
    }
}
