/*
 * Adds each vertical drag delta to dragOffset and, once the offset spans at least one whole row,
 * moves the dragged song within the shared order list and updates dragIndex to match. It expects
 * dragIndex to hold the pressed row, as set when the drag starts.
 */
package com.torrador.app.ui.album

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import com.torrador.app.song.Song

internal class DragAction(
    private val rowHeightPx: Float,
    private val dragOffset: MutableFloatState,
    private val dragIndex: MutableIntState,
    private val order: MutableState<List<Song>>,
) : (PointerInputChange, Offset) -> Unit {
    override operator fun invoke(change: PointerInputChange, offset: Offset) {
        change.consume()
        dragOffset.floatValue = dragOffset.floatValue + offset.y

        val rowHeight = rowHeightPx
        // Truncation toward zero means partial rows are ignored: with rows of 100px, an offset of
        // 250 gives 2 steps and -150 gives -1.
        val steps = (dragOffset.floatValue / rowHeight).toInt()
        if (steps != 0) {
            val from = dragIndex.intValue
            val to = (from + steps).coerceIn(0, order.value.size - 1)
            if (to != from) {
                val moved = order.value.toMutableList()
                // Removing first and then inserting at to leaves the song at index to in either
                // direction: moving from 1 to 3 in five songs removes index 1, then inserts at 3
                // of the remaining four.
                moved.add(to, moved.removeAt(from))
                order.value = moved
                dragIndex.intValue = to
                // Re-anchor the finger to the row it is now hovering over.
                dragOffset.floatValue = dragOffset.floatValue - rowHeight * (to - from)
            }
        }
    }
}
