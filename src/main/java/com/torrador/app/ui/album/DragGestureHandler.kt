/*
 * Connects one list row's drag callbacks to Compose's long-press drag detector. All four callbacks
 * share the same drag index, offset and order state, so each sees the updates the others make.
 */
package com.torrador.app.ui.album

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.torrador.app.song.Song

internal class DragGestureHandler(
    private val index: Int,
    private val dragIndex: MutableIntState,
    private val dragOffset: MutableFloatState,
    private val onReorder: (List<String>) -> Unit,
    private val order: MutableState<List<Song>>,
    private val rowHeightPx: Float,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The arguments are positional in the detector's own order: start, end, cancel, then the
        // per-move drag callback.
        detectDragGesturesAfterLongPress(
            DragStartAction(index, dragIndex, dragOffset),
            DragEndAction(onReorder, dragIndex, dragOffset, order),
            DragCancelAction(dragIndex, dragOffset),
            DragMoveAction(rowHeightPx, dragOffset, dragIndex, order),
        )
    }
}
