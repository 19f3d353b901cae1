/*
 * Draws the shuffle icon and feeds it the current value of the cross animation as progress;
 * reading that value during composition makes the icon recompose on every animation frame.
 */
package com.torrador.app.ui.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.torrador.app.ui.components.ShuffleIcon

@Composable
private fun ShuffleCrossIcon(
    tint: Color,
    iconModifier: Modifier,
    shuffleCross: Animatable<Float, AnimationVector1D>,
) {
    ShuffleIcon(
        tint = tint,
        modifier = iconModifier,
        progress = shuffleCross.value,
    )
}
