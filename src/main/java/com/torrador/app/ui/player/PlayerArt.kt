package com.torrador.app.ui.player

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** Add to playlist: a plain disc in [tint]. */
@Composable
fun AddCircleIcon(tint: Color, modifier: Modifier = Modifier) {
    Canvas(modifier) { drawCircle(tint) }
}

/** The big play control: a plain disc in [tint]. */
@Composable
fun RoundPlayIcon(tint: Color, modifier: Modifier = Modifier) {
    Canvas(modifier) { drawCircle(tint) }
}

/** Icons of the lyrics view. */
object LyricsIcons {
    fun Close(): ImageVector = Icons.Filled.Close
}

/** One pop of a toggle button: grow to 1 quickly, then spring back to 0. */
internal suspend fun Animatable<Float, AnimationVector1D>.popOnce() {
    snapTo(0f)
    animateTo(1f, tween(durationMillis = 90))
    animateTo(0f, spring(dampingRatio = 0.5f, stiffness = 1200f))
}
