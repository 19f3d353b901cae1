package com.torrador.app.ui.player

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

// Screen-coupled effect: the one-shot shuffle-button pop, delegating to popOnce.
internal suspend fun shuffleButtonPop(pop: Animatable<Float, AnimationVector1D>) =
    pop.popOnce()
