/*
 * Shows a short-lived pill near the bottom of the screen that confirms a like or an unlike. One
 * state slot holds the newest notice from LikeStore.notices. One effect collects that flow into
 * the slot, and a second effect, keyed on the notice id, clears the slot after VISIBLE_MS unless a
 * newer notice has replaced it. AnimatedVisibility slides the pill in while the slot is non-null
 * and out once it is cleared.
 */
package com.torrador.app.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.torrador.app.social.LikeNotice
import com.torrador.app.social.LikeStore
import com.torrador.app.ui.theme.AppShapes
import kotlinx.coroutines.delay

/** How long the notice stays on screen before fading out on its own. */
private const val VISIBLE_MS = 1600L

/**
 * Overlay that flashes a small "Added/Removed from your likes"
 * confirmation whenever a notice arrives (see [LikeStore.notices]).
 *
 * @param bottomInset distance from the bottom edge.
 */
@Composable
fun LikeNoticeHost(
    bottomInset: Dp,
    modifier: Modifier = Modifier,
) {
    // Null means nothing is on screen; otherwise it holds the newest LikeNotice received.
    var showing by remember { mutableStateOf<LikeNotice?>(null) }

    // Every notice emitted supersedes whatever's on screen (or about to
    // dismiss).
    LaunchedEffect(Unit) {
        // Keyed on Unit, so collection starts once and is cancelled only when the host leaves
        // composition.
        LikeStore.notices.collect { notice -> showing = notice }
    }
    // Copied to a local so the null checks smart-cast and the timer effect keeps the notice that
    // started it.
    val current = showing
    // A notice with a new id cancels the running delay and restarts it. For example, A arrives at
    // 0 ms and B at 1000 ms, so A's timer is cancelled and B is dismissed at 2600 ms. A notice
    // with the same id keeps the old timer running.
    LaunchedEffect(current?.id) {
        // Clearing the slot changes the key to null, and that relaunch simply ends here.
        if (current == null) return@LaunchedEffect
        // The delay is cancellable, so a key change ends this coroutine before the check below
        // runs.
        delay(VISIBLE_MS)
        // Only dismiss if no newer notice replaced this one meanwhile.
        if (showing?.id == current.id) showing = null
    }

    // Fills the parent as an overlay, and the child places itself at the bottom centre.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The pill enters from half its height below while fading in, and exits by fading and
        // sliding a third of its height down.
        AnimatedVisibility(
            visible = current != null,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = bottomInset),
            enter = slideInVertically(
                initialOffsetY = { fullHeight -> fullHeight / 2 },
                animationSpec = tween(durationMillis = 220, easing = FastOutSlowInEasing),
            ) + fadeIn(animationSpec = tween(durationMillis = 160)),
            exit = fadeOut(animationSpec = tween(durationMillis = 180)) +
                slideOutVertically(
                    targetOffsetY = { fullHeight -> fullHeight / 3 },
                    animationSpec = tween(durationMillis = 180, easing = FastOutSlowInEasing),
                ),
        ) {
            // Follows the current notice. With no notice present (e.g. while fading out) it keeps
            // the last notice's value.
            var liked by remember { mutableStateOf(current?.liked ?: true) }
            // Set during composition, so a replacing notice updates the icon and text without
            // re-running the enter animation.
            if (current != null) liked = current.liked
            Row(
                modifier = Modifier
                    .clip(AppShapes.button)
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .hairlineBorder(AppShapes.button)
                    .padding(horizontal = 14.dp, vertical = 9.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Has no content description because the Text beside it carries the same meaning.
                Icon(
                    if (liked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                    contentDescription = null,
                    modifier = Modifier.size(15.dp),
                    tint = if (liked) MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.width(8.dp))
                // The label and the icon both switch on liked, so they always agree.
                Text(
                    text = if (liked) "Added to your likes" else "Removed from your likes",
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
    }
}
