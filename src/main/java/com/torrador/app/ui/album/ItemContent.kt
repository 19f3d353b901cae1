/*
 * Draws one album track row in a lazy list and, while tracks are being managed, lets it be dragged
 * to reorder. The row's index is compared with the shared drag index to pick the lifted row. That
 * row skips item animation, draws above the others and is shifted by the drag offset, while the
 * gesture handler changes the shared order.
 */
package com.torrador.app.ui.album

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.zIndex
import com.torrador.app.song.Song

class ItemContent(
    private val items: List<Song>,
    private val artworkUrlFor: (Song) -> String,
    private val onToggleSong: (Song, Boolean) -> Unit,
    private val onReorder: (List<String>) -> Unit,
    private val order: MutableState<List<Song>>,
    private val rowHeightPx: Float,
    private val dragIndex: MutableIntState,
    private val managingTracks: MutableState<Boolean>,
    private val dragOffset: MutableFloatState,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val song = items[index]
        val isDragging = index == dragIndex.intValue
        TrackRow(
            song,
            index + 1,
            artworkUrlFor,
            managingTracks.value,
            isDragging,
            remember(onToggleSong, song) { SongToggleAction(onToggleSong, song) },
            Modifier
                .then(if (isDragging) Modifier else with(scope) { Modifier.animateItem() })
                .zIndex(if (isDragging) 1f else 0f)
                .graphicsLayer(remember(isDragging) { DragOffsetTranslation(isDragging, dragOffset) })
                .then(
                    if (!managingTracks.value) Modifier else Modifier.pointerInput(
                        order.value.size,
                        remember(index, onReorder, order, rowHeightPx) { DragGestureHandler(index, dragIndex, dragOffset, onReorder, order, rowHeightPx) },
                    ),
                ),
        )
    }
}
