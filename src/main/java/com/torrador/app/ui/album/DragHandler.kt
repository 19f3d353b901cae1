package com.torrador.app.ui.album

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.torrador.app.song.Song

/**
 * Long-press drag-to-reorder: the pressed row follows the finger and the
 * order is updated as it crosses rows; onReorder receives the final ids
 * on drop. [rowHeightPx] converts vertical drag distance into row slots.
 */
internal class DragHandler(
    private val index: Int,
    private val dragIndex: MutableIntState,
    private val dragOffset: MutableFloatState,
    private val onReorder: (List<String>) -> Unit,
    private val order: MutableState<List<Song>>,
    private val rowHeightPx: Float,
) {
    /**
     * Wraps detectDrag so pointerInput can restart it whenever its keys change.
     */
    val handler: PointerInputEventHandler = PointerInputEventHandler { detectDrag() }

    suspend fun PointerInputScope.detectDrag() {
        // These arguments are positional: start, end, cancel, drag. Swapping end and cancel would
        // call onReorder on cancel, not on drop.
        detectDragGesturesAfterLongPress(
            DragStartAction(index, dragIndex, dragOffset),
            ReorderCompleteAction(onReorder, dragIndex, dragOffset, order),
            DragCancelAction(dragIndex, dragOffset),
            DragAction(rowHeightPx, dragOffset, dragIndex, order)
        )
    }
}
