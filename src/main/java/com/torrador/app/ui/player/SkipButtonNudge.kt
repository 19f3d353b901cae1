package com.torrador.app.ui.player

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween

// Screen-coupled effect: the skip-button press nudge — snap flat, ease over
// 80ms, spring back.
internal suspend fun skipButtonNudge(nudge: Animatable<Float, AnimationVector1D>) {
    // Resetting first makes a repeated press replay the whole nudge, not resume midway.
    nudge.snapTo(0f)
    nudge.animateTo(1f, tween(durationMillis = 80))
    // Damping below 1 overshoots past 0 before settling.
    nudge.animateTo(0f, spring(dampingRatio = 0.4f, stiffness = 1500f))
}
