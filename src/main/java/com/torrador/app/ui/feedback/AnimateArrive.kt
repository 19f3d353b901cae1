/*
 * Suspends until the value reaches 1, and throws a cancellation exception if another animation on
 * the same Animatable interrupts it.
 */
package com.torrador.app.ui.feedback

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

/** Eases [arrive] to 1 over 320 ms. */
suspend fun animateArrive(arrive: Animatable<Float, AnimationVector1D>) {
    arrive.animateTo(1f, tween(durationMillis = 320, easing = FastOutSlowInEasing))
}
