/*
 * Finishes a long-press drag by clearing the dragged-row marker and offset, then passes the
 * current song order to the reorder callback as ids.
 */
package com.torrador.app.ui.album

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.torrador.app.song.Song

internal class DragEndAction(
    private val onReorder: (List<String>) -> Unit,
    private val dragIndex: MutableIntState,
    private val dragOffset: MutableFloatState,
    private val order: MutableState<List<Song>>,
) : () -> Unit {
    override fun invoke() {
        // -1 means no row is being dragged.
        dragIndex.intValue = -1
        dragOffset.floatValue = 0f
        onReorder(order.value.map { it.id })
    }
}
