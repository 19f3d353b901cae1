/*
 * Runs a three-step press animation: shrink to 1 over 240 ms, ring from 0 to 1 over 720 ms, then
 * spring back to 0. Each animateTo suspends until it finishes, so the steps run strictly in order.
 */
package com.torrador.app.ui.album

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState

internal suspend fun animatePresaveRing(
    shrink: Animatable<Float, AnimationVector1D>,
    ring: Animatable<Float, AnimationVector1D>,
    ringing: MutableState<Boolean>,
) {
    // 1) Shrink.
    shrink.animateTo(
        targetValue = 1f,
        animationSpec = tween(
            durationMillis = 240,
            easing = FastOutSlowInEasing,
        ),
    )

    // 2) Play the ring animation from the start, then clear the ringing flag.
    ring.snapTo(0f)
    ring.animateTo(
        targetValue = 1f,
        animationSpec = tween(
            durationMillis = 720,
            easing = LinearEasing,
        ),
    )
    // Cleared before the spring-back, so the flag already reads false while the shape is still
    // returning to size.
    ringing.value = false

    // 3) Un-shrink with a soft spring back to full size.
    shrink.animateTo(
        targetValue = 0f,
        animationSpec = spring(
            dampingRatio = 0.78f,
            stiffness = 360f,
        ),
    )
}
