package com.torrador.app.ui.components

import android.os.SystemClock
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.Month

/**
 * Heart used for "like" toggles: when it becomes liked it pops
 * ([scaleX]/[scaleY] over [Animatable], driven only by [LaunchedEffect] on
 * [isLiked], never on recomposition) and carries two independent sensations:
 * visual (the swell) and haptic ([rememberAppHaptics] with
 * [HapticFeedbackType.ToggleOn] or [HapticFeedbackType.ToggleOff] depending on
 * whether it turned on or off). On unlike ([isLiked] goes back to `false`) it
 * only gets the toggle-off haptic, no throb.
 *
 * The throb is driven by [LaunchedEffect] keyed by [isLiked]: it only runs when
 * `isLiked` *changes*, not on every unrelated recomposition of the host, so
 * when the on/off state switches the swell plays a single time. The heart's
 * icon and color follow [isLiked] (outline vs filled).
 */
@Composable
fun LikeHeart(
    isLiked: Boolean,
    contentDescription: String,
    modifier: Modifier = Modifier,
    likedTint: Color = MaterialTheme.colorScheme.primary,
    tint: Color = MaterialTheme.colorScheme.onSurfaceVariant,
) {
    // Scale of the throb that follows the state change: 1f at rest, 1.3f at the
    // peak, and back to 1f.
    val heartScale = remember { Animatable(1f) }
    // Last `isLiked` value seen: LaunchedEffect must not trigger the throb when
    // the value stays the same, and it also skips the first composition
    // (nobody "just" liked, so no throb when entering the composition).
    // Only the transition counts.
    var previousLiked by remember { mutableStateOf(isLiked) }
    val haptics = rememberAppHaptics()
    // Heart pattern: 110 ms tween up to 1.3 and spring back to 1.0 (mild bounce).
    // Haptic and visuals come from the same isLiked transition.
    LaunchedEffect(isLiked) {
        // Both the first composition and a relaunch with an unchanged value hit this return,
        // because previousLiked starts equal to isLiked.
        if (isLiked == previousLiked) return@LaunchedEffect
        // This is set before any suspension. If a new isLiked value cancels this run mid-throb,
        // the next run still compares against the value this run handled.
        previousLiked = isLiked
        haptics.performHapticFeedback(
            if (isLiked) HapticFeedbackType.ToggleOn else HapticFeedbackType.ToggleOff,
        )
        // Unlike stops here after the toggle-off haptic and never touches heartScale.
        if (!isLiked) return@LaunchedEffect
        heartScale.animateTo(1.3f, tween(durationMillis = 110, easing = FastOutSlowInEasing))
        heartScale.animateTo(
            1f,
            spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessMediumLow),
        )
    }
    val icon = if (isLiked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder
    val iconTint = if (isLiked) likedTint else tint
    if (rememberHalloween()) {
        // Halloween: the heart is wrapped in a Box together with a ghost layer.
        // On press it stores SystemClock.uptimeMillis(), which the ghost reads.
        val gesto = remember { longArrayOf(0L) }
        Box(
            // detectTapGestures would consume the event and the parent row
            // clickable would not see the press: detection at the Initial pass,
            // without consuming, so the press time is captured without
            // competing with the row tap.
            modifier = modifier.pointerInput(Unit) {
                // awaitEachGesture waits for every pointer to lift before looping, so a gesture
                // records one press time, not one per pointer.
                awaitEachGesture {
                    awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                    // uptimeMillis is monotonic, so wall-clock changes cannot reorder press times.
                    // Writing into the array triggers no recomposition.
                    gesto[0] = SystemClock.uptimeMillis()
                }
            },
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = icon,
                contentDescription = contentDescription,
                modifier = Modifier.graphicsLayer {
                    // Reading heartScale inside the graphicsLayer block lets each animation frame
                    // update only the layer, without recomposing LikeHeart.
                    scaleX = heartScale.value
                    scaleY = heartScale.value
                },
                tint = iconTint,
            )
            // The lambda reads the array when called, so the ghost sees the latest press, or 0
            // before any press.
            LikeGhost(isLiked = isLiked) { gesto[0] }
        }
    } else {
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            modifier = modifier.graphicsLayer {
                scaleX = heartScale.value
                scaleY = heartScale.value
            },
            tint = iconTint,
        )
    }
}

/** True in the last week of October, when the heart carries its ghost. */
@Composable
private fun rememberHalloween(): Boolean = remember {
    LocalDate.now().let { it.month == Month.OCTOBER && it.dayOfMonth >= 25 }
}

/**
 * A small ghost that rises out of the heart and fades when a press ([pressedAt], in uptime
 * millis) has just turned it liked. Nothing is drawn at rest.
 */
@Composable
private fun LikeGhost(isLiked: Boolean, pressedAt: () -> Long) {
    val rise = remember { Animatable(1f) }
    var previousLiked by remember { mutableStateOf(isLiked) }
    LaunchedEffect(isLiked) {
        if (isLiked == previousLiked) return@LaunchedEffect
        previousLiked = isLiked
        // Only a like that follows a press within the last second, not one arriving from elsewhere.
        if (!isLiked || SystemClock.uptimeMillis() - pressedAt() > 1_000L) return@LaunchedEffect
        rise.snapTo(0f)
        rise.animateTo(1f, tween(durationMillis = 700, easing = FastOutSlowInEasing))
    }
    if (rise.value < 1f) {
        Canvas(
            Modifier.size(10.dp).graphicsLayer {
                translationY = -28.dp.toPx() * rise.value
                alpha = 1f - rise.value
            },
        ) { drawCircle(Color.White) }
    }
}
