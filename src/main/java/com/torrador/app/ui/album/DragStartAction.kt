/*
 * When the long press starts a drag, marks this row's index as the dragged one and zeroes the
 * offset, so later deltas are measured from this row; the press position is ignored.
 */
package com.torrador.app.ui.album

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.geometry.Offset

internal class DragStartAction(
    private val index: Int,
    private val dragIndex: MutableIntState,
    private val dragOffset: MutableFloatState,
) : (Offset) -> Unit {
    override operator fun invoke(it: Offset) {
        dragIndex.intValue = index
        dragOffset.floatValue = 0f
    }
}
