/*
 * Moves the row being dragged vertically by the shared drag offset and leaves every other row
 * untranslated.
 */
package com.torrador.app.ui.album

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.graphics.GraphicsLayerScope

/**
 * The dragged row follows the finger.
 */
internal class DragLayerBlock(
    private val isDragging: Boolean,
    private val dragOffset: MutableFloatState,
) : (GraphicsLayerScope) -> Unit {
    override operator fun invoke(graphicsLayer: GraphicsLayerScope) {
        // The offset is read inside the layer block, so a change in finger position updates the
        // translation without rebuilding the row.
        if (isDragging) graphicsLayer.translationY = dragOffset.floatValue
    }
}
