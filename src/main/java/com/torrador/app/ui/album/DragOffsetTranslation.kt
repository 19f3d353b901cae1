/*
 * Graphics-layer block that moves only the dragged row vertically by the accumulated drag offset,
 * so the row follows the finger.
 */
package com.torrador.app.ui.album

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class DragOffsetTranslation(private val isDragging: Boolean, private val dragOffset: MutableFloatState) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        if (isDragging) graphicsLayer.translationY = dragOffset.floatValue
    }
}
