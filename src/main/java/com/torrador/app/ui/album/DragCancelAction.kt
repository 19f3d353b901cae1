/*
 * When a drag is cancelled, resets the shared drag state to no dragged row (-1) and zero offset,
 * without calling any reorder callback.
 */
package com.torrador.app.ui.album

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState

internal class DragCancelAction(
    private val dragIndex: MutableIntState,
    private val dragOffset: MutableFloatState,
) : () -> Unit {
    override operator fun invoke() {
        dragIndex.intValue = -1
        dragOffset.floatValue = 0f
    }
}
