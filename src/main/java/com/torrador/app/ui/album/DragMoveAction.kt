/*
 * Handles each drag movement by adding up vertical travel; once that covers whole rows, it moves
 * the dragged song to its new slot in the shared order.
 */
package com.torrador.app.ui.album

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import com.torrador.app.song.Song
import kotlin.ranges.coerceIn

internal class DragMoveAction(
    private val rowHeightPx: Float,
    private val dragOffset: MutableFloatState,
    private val dragIndex: MutableIntState,
    private val order: MutableState<List<Song>>,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, offset: Offset) {
        change.consume()
        dragOffset.floatValue = dragOffset.floatValue + offset.y
        // toInt truncates toward zero, so with rowHeightPx 100 an offset of 250 gives shift 2 and
        // -150 gives -1.
        val shift = (dragOffset.floatValue / rowHeightPx).toInt()
        if (shift != 0) {
            val current = dragIndex.intValue
            // Clamped so dragging past either end leaves the row at the first or last slot.
            val target = (current + shift).coerceIn(0, order.value.lastIndex)
            if (target != current) {
                val updated = order.value.toMutableList()
                // Removing the song before inserting it places it exactly at target, e.g. moving
                // it from 3 to 5.
                updated.add(target, updated.removeAt(current))
                order.value = updated
                dragIndex.intValue = target
                // Fractional remainder stays under the finger as the row slides.
                dragOffset.floatValue = dragOffset.floatValue - rowHeightPx * (target - current)
            }
        }
    }
}
