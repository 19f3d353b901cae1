/*
 * Builds one track row of a lazy list. It looks up the song by index and checks it against the
 * shared dragIndex to decide whether this row is being dragged. It then builds a modifier that
 * raises that row and shifts it by dragOffset. In manage mode it attaches a long-press drag
 * handler that shares dragIndex, dragOffset and order with every other row, and it passes the
 * result to TrackRow.
 */
package com.torrador.app.ui.album

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.zIndex
import com.torrador.app.song.Song

class TrackItemContent(
    private val items: List<Song>,
    private val artworkUrlFor: (Song) -> String?,
    private val onToggleSong: (Song, Boolean) -> Unit,
    private val onReorder: (List<String>) -> Unit,
    private val order: MutableState<List<Song>>,
    private val rowHeightPx: Float,
    private val dragIndex: MutableIntState,
    private val managingTracks: MutableState<Boolean>,
    private val dragOffset: MutableFloatState,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val song = items[index]
        // The value -1, used when nothing is dragged, matches no row.
        val dragging = index == dragIndex.intValue
        // Position is shown one-based, so index 0 appears as 1.
        val position = index + 1
        val managing = managingTracks.value
        // The toggle is rebuilt only when the callback or the song changes.
        val toggle = remember(onToggleSong, song) {
            SongToggleAction(onToggleSong, song)
        }

        // animateItem reflows rows when the order list changes, but the
        // row being dragged must follow the finger, not the lerp.
        var itemModifier = if (dragging) {
            Modifier
        } else {
            with(scope) {
                Modifier.animateItem()
            }
        }
            .zIndex(if (dragging) 1f else 0f)
            .graphicsLayer(remember(dragging) {
                // Keyed on dragging because the block captures that flag; dragOffset is state that
                // is read when the layer is drawn, so it needs no key.
                DragLayerBlock(dragging, dragOffset)
            })

        if (managingTracks.value) {
            val itemsCount = order.value.size
            // Keyed on the values the handler captures, so it is rebuilt when the index, callback,
            // order holder or row height changes.
            val parameter = remember(onReorder, index, order, rowHeightPx) {
                DragHandler(
                    index,
                    dragIndex,
                    dragOffset,
                    onReorder,
                    order,
                    rowHeightPx
                ).handler
            }

            // Passing the item count as a key restarts gesture detection when the list length
            // changes.
            itemModifier = itemModifier.pointerInput(itemsCount, parameter)
        }

        TrackRow(
            song,
            position,
            artworkUrlFor,
            managing,
            dragging,
            toggle,
            itemModifier,
        )
    }
}
