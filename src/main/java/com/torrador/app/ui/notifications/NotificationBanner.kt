/*
 * Shows incoming notifications as a card that slides down from the top of the screen, replacing
 * whatever card is already up. NotificationBannerHost collects the flow into its own state and
 * runs a timer for each banner id. It keeps the last banner so the exit animation still has
 * something to draw. BannerCard draws the avatar, the kind badge and the text, and reports taps
 * and upward drags back to the host through callbacks. BannerBadge picks the badge icon from the
 * kind, and all state lives in the host.
 */
package com.torrador.app.ui.notifications

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImage

import com.torrador.app.notifications.AppNotification
import com.torrador.app.notifications.NotificationKind
import com.torrador.app.ui.components.SpeechBubbleIcon
import com.torrador.app.ui.components.noAvatarIcon
import com.torrador.app.ui.theme.AppShapes

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow

/** Top banner sweep: slides down, sits ~4s, then retracts upward. */
private const val VISIBLE_MS = 4000L

/**
 * Hosts the drop-down banner. Collects notifications from [banners],
 * shows one at a time, and dismisses via timer, tap or swipe-up.
 */
@Composable
fun NotificationBannerHost(
    banners: Flow<AppNotification>,
    avatarUrlFor: (String) -> String,
    onOpen: (AppNotification) -> Unit,
    modifier: Modifier = Modifier,
) {
    // A null current hides the banner. Each new emission overwrites current at once with no queue,
    // so a newer banner replaces the one on screen.
    var current by remember { mutableStateOf<AppNotification?>(null) }
    // Holds the id of the banner the user swiped away. Every arrival resets it, so it only affects
    // the banner that was on screen when the swipe happened.
    var swipedId by remember { mutableStateOf<String?>(null) }
    // Last banner received, kept so the exit animation still has content after current is cleared.
    var lastBanner by remember { mutableStateOf<AppNotification?>(null) }

    // Because the effect is keyed on Unit, collection starts once and lasts as long as the
    // composable. If a different banners flow is passed later, it is not collected.
    LaunchedEffect(Unit) {
        banners.collect { n ->
            swipedId = null
            lastBanner = n
            current = n
        }
    }
    // Auto-dismiss: keyed on the id so a banner with a new id always gets a full timer,
    // even when it arrives while the previous one is still up.
    LaunchedEffect(current?.id) {
        // A null current means the banner was already dismissed, so no timer is started.
        val id = current?.id ?: return@LaunchedEffect
        delay(VISIBLE_MS)
        // Because the effect is keyed on the id, re-emitting the same id does not restart the
        // timer. For example, if banner A arrives at 0s and A arrives again at 3s, the banner
        // still hides at 4s.
        if (current?.id == id) current = null
    }

    Box(modifier = modifier.fillMaxSize()) {
        // Falling back to lastBanner keeps the card filled while it animates out after current has
        // been set to null.
        val shown = current ?: lastBanner
        // Both a tap and a swipe set current to null. The swipedId check additionally hides a card
        // whose id matches the swiped one.
        val visible = current != null && shown?.id != swipedId
        AnimatedVisibility(
            visible = visible,
            enter = slideInVertically(tween(280, easing = FastOutSlowInEasing)) { -it } +
                fadeIn(tween(200)),
            exit = slideOutVertically(tween(220, easing = FastOutSlowInEasing)) { -it } +
                fadeOut(tween(160)),
            modifier = Modifier.align(Alignment.TopCenter),
        ) {
            // shown is null only before the first banner arrives.
            if (shown != null) {
                // The card's lambdas capture shown, so onOpen receives the banner that was tapped
                // even if current changes afterwards.
                BannerCard(
                    notification = shown,
                    avatarUrlFor = avatarUrlFor,
                    onClick = {
                        current = null
                        onOpen(shown)
                    },
                    onDismiss = {
                        swipedId = shown.id
                        current = null
                    },
                )
            }
        }
    }
}

@Composable
private fun BannerCard(
    notification: AppNotification,
    avatarUrlFor: (String) -> String,
    onClick: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Sums the vertical drag of the current gesture in pixels, where negative values mean upward.
    // The card does not follow the finger, because dragY only feeds the dismiss check.
    var dragY by remember { mutableFloatStateOf(0f) }
    val avatarRing = MaterialTheme.colorScheme.surfaceVariant

    // The shadow comes before the clip so the clip does not cut it off, and the last padding only
    // insets the content. A swipe dismisses when dragY is below -24 or the release velocity is
    // below -400. For example, a 30px upward drag dismisses. A 10px upward drag released at -100
    // does not dismiss, and dragY is then reset for the next gesture.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp)
            .shadow(elevation = 12.dp, shape = AppShapes.card, clip = false)
            .clip(AppShapes.card)
            .background(MaterialTheme.colorScheme.surface)
            .border(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.5f), AppShapes.card)
            .clickable(onClick = onClick)
            .draggable(
                orientation = Orientation.Vertical,
                state = rememberDraggableState { delta -> dragY += delta },
                onDragStarted = { dragY = 0f },
                onDragStopped = { velocity ->
                    if (dragY < -24f || velocity < -400f) onDismiss()
                    dragY = 0f
                },
            )
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Stacks the badge over the bottom-end corner of the round avatar.
        Box(contentAlignment = Alignment.BottomEnd) {
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .size(42.dp)
                    .clip(CircleShape)
                    .background(avatarRing),
            ) {
                // The avatar path is turned into a full image URL by avatarUrlFor. When there is
                // no actor or no path, the placeholder icon is drawn instead.
                val avatar = notification.actor?.avatarPath
                if (avatar != null) {
                    AsyncImage(
                        model = avatarUrlFor(avatar),
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize(),
                    )
                } else {
                    Icon(noAvatarIcon, null, Modifier.size(20.dp), MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            BannerBadge(notification.kind)
        }
        Spacer(Modifier.width(12.dp))
        // Weighting the column gives the text the width left after the avatar and spacer, so long
        // sentences wrap instead of overflowing.
        Column(modifier = Modifier.weight(1f)) {
            val text = buildAnnotatedString {
                // Only banners about a person get a bold name prefix, which falls back to
                // "Someone" when the actor or username is missing. A follow-type sentence then
                // reads as the name, a space, and then the sentence.
                if (notification.isAboutAPerson) {
                    withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                        append(notification.actor?.username ?: "Someone")
                    }
                    append(" ")
                }
                append(notification.sentence)
            }
            // Text is capped at two lines and ends with an ellipsis, so the banner height stays
            // bounded.
            Text(
                text = text,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onBackground,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/** Small kind badge on the avatar's corner. */
@Composable
private fun BannerBadge(kind: NotificationKind?) {
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier
            .size(19.dp)
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.primary),
    ) {
        // kind may be null. Null and any kind not listed here fall to else.
        val vector = when (kind) {
            NotificationKind.LIKE, NotificationKind.COMMENT_LIKE -> Icons.Filled.Favorite
            NotificationKind.FOLLOW -> Icons.Filled.Person
            NotificationKind.MILESTONE -> Icons.Filled.Star
            else -> null
        }
        if (vector != null) {
            Icon(vector, null, Modifier.size(10.dp), Color.White)
        } else {
            // Kinds without a filled icon get the speech bubble.
            SpeechBubbleIcon(Color.White, Modifier.size(10.dp))
        }
    }
}
