/*
 * Plays a one-shot bounce: the value drops to 0.86 at once, then springs back to 1.
 */
package com.torrador.app.ui.artist

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

internal suspend fun animateShareBounce(shareBounce: Animatable<Float, AnimationVector1D>) {
    // Snapping first restarts each bounce from the same dip, even if an earlier bounce is still
    // running.
    shareBounce.snapTo(0.86f)
    // A damping ratio of 0.45 is below 1, so the value overshoots past 1 before it settles.
    shareBounce.animateTo(
        1f,
        spring(dampingRatio = 0.45f, stiffness = 700f),
    )
}
