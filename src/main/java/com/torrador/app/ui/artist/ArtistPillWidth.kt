/*
 * Suspends while the pill's width springs to the integer width, converted to a float target.
 */
package com.torrador.app.ui.artist

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.SpringSpec

internal suspend fun animatePillWidth(
    w: Animatable<Float, AnimationVector1D>,
    width: Int,
    pillSpec: SpringSpec<Float>,
) {
    // A later animateTo on w cancels this one, so the newest width wins.
    w.animateTo(width.toFloat(), pillSpec)
}
