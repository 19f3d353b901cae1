/*
 * Shrinks any composable to 96% while the given interaction source reports a press, and animates
 * it back to full size on release. The same source must be passed to whatever emits the presses,
 * and rememberPressInteractionSource keeps one source across recompositions.
 */
package com.torrador.app.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.graphicsLayer

/**
 * Cuando el botón (o cualquier composable) está presionado, su contenido escala a 0.96.
 */
fun Modifier.pressScale(interactionSource: MutableInteractionSource): Modifier = composed {
    val isPressed by interactionSource.collectIsPressedAsState()
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.96f else 1f,
        label = "pressScale",
    )
    // Scaling in the graphics layer changes only how the content is drawn, not its layout size, so
    // neighbouring elements do not move.
    graphicsLayer(
        scaleX = scale,
        scaleY = scale,
    )
}

/** Atajo para obtener un InteractionSource compatible con [pressScale]. */
@Composable
fun rememberPressInteractionSource(): MutableInteractionSource = remember { MutableInteractionSource() }
