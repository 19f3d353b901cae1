package com.torrador.app.ui.player

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

// Screen-coupled effect: the one-shot repeat-button pop, delegating to popOnce.
internal suspend fun repeatButtonPop(pop: Animatable<Float, AnimationVector1D>) =
    pop.popOnce()
