/*
 * Suspends while the pill's offset springs to the integer start, converted to a float target.
 */
package com.torrador.app.ui.artist

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.SpringSpec

internal suspend fun animatePillPosition(
    x: Animatable<Float, AnimationVector1D>,
    start: Int,
    pillSpec: SpringSpec<Float>,
) {
    // A later animateTo on x cancels this one, so the newest target wins.
    x.animateTo(start.toFloat(), pillSpec)
}
