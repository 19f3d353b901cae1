/*
 * When the finger lifts, clears the drag state to no row and zero offset, then reports the
 * resulting song order to onReorder as a list of ids.
 */
package com.torrador.app.ui.album

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.torrador.app.song.Song

internal class ReorderCompleteAction(
    private val onReorder: (List<String>) -> Unit,
    private val dragIndex: MutableIntState,
    private val dragOffset: MutableFloatState,
    private val order: MutableState<List<Song>>,
) : () -> Unit {
    override operator fun invoke() {
        dragIndex.intValue = -1
        dragOffset.floatValue = 0f
        // Runs after every move DragAction made, so the ids include the dragged row's final
        // position.
        onReorder(order.value.map { it.id })
    }
}
