/*
 * Picks the label, icon and callback for an artist's primary follow action and provides
 * press-scale helpers for the action buttons. One scale constant is shared by a graphics-layer
 * helper and a coroutine bounce, and ArtistFollowActions hands its chosen values to ArtistActions.
 */
package com.torrador.app.ui.artist

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.vector.ImageVector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Used both as the held-press factor and as the bounce target, so 0.9 means 90% of full size.
 */
private const val ARTIST_ACTION_PRESSED_SCALE = 0.9f

// Scales the layer by the animated value, shrinking it further while pressed.
private fun GraphicsLayerScope.applyPressScale(isPressed: State<Boolean>, scale: Animatable<Float, AnimationVector1D>) {
    val pressScale = if (isPressed.value) ARTIST_ACTION_PRESSED_SCALE else 1f
    // Multiplying combines the bounce with the held press, so a bounce value of 0.95 while held
    // gives 0.855.
    scaleX = scale.value * pressScale
    scaleY = scale.value * pressScale
}

private fun launchPressAnimation(
    scope: CoroutineScope,
    scale: Animatable<Float, AnimationVector1D>,
    onClick: () -> Unit,
) {
    // launch returns at once, so onClick runs before the bounce finishes rather than after it.
    scope.launch {
        scale.animateTo(ARTIST_ACTION_PRESSED_SCALE)
        scale.animateTo(1f)
    }
    onClick()
}

@Composable
fun ArtistFollowActions(
    isFollowing: Boolean,
    canPlay: Boolean,
    playLabel: String = "Play all",
    onPlayAll: () -> Unit,
    onToggleFollow: () -> Unit,
    onShare: () -> Unit,
    modifier: Modifier = Modifier,
    isBlocked: Boolean = false,
    onUnblock: () -> Unit = {},
) {
    ArtistActions(
        canPlay = canPlay,
        playLabel = playLabel,
        primaryLabel = when {
            // Blocked is checked first, so a blocked artist that is also followed shows "Unblock"
            // with no check icon.
            isBlocked -> "Unblock"
            isFollowing -> "Following"
            else -> "Follow"
        },
        primaryLeadingIcon = if (isFollowing && !isBlocked) Icons.Filled.Check else null,
        onPlayAll = onPlayAll,
        onPrimary = if (isBlocked) onUnblock else onToggleFollow,
        onShare = onShare,
        modifier = modifier,
    )
}
