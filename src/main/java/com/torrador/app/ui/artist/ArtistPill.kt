/*
 * Drives a pill's offset and width toward integer targets at the same time, with one spring spec
 * for both.
 */
package com.torrador.app.ui.artist

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.SpringSpec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.animatePill(
    x: Animatable<Float, AnimationVector1D>,
    start: Int,
    pillSpec: SpringSpec<Float>,
    w: Animatable<Float, AnimationVector1D>,
    width: Int,
) {
    // Two separate launches let position and width animate concurrently, and this function returns
    // without waiting for either one.
    launch { animatePillPosition(x, start, pillSpec) }
    launch { animatePillWidth(w, width, pillSpec) }
}
