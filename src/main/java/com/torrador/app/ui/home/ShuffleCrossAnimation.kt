/*
 * Replays the shuffle cross animation by jumping to 0 and then springing to 1, overshooting
 * slightly because the damping is below 1.
 */
package com.torrador.app.ui.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

internal suspend fun animateShuffleCross(shuffleCross: Animatable<Float, AnimationVector1D>) {
    // Snapping first restarts from 0 even if a previous run was only part way through.
    shuffleCross.snapTo(0f)
    shuffleCross.animateTo(
        targetValue = 1f,
        animationSpec = spring(
            dampingRatio = 0.62f,
            stiffness = 400f,
        ),
    )
}
