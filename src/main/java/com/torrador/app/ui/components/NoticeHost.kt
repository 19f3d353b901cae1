/*
 * Turns events from the like, queue, playlist and block notice streams into one toast, anchored
 * bottom-centre in a box that fills the host's area. Each event becomes a Notice with a key
 * prefixed by its source, plus text, an icon and a tone. The merged stream writes the newest
 * Notice into one state slot. A second effect, keyed on that slot's key, clears the slot after
 * VISIBLE_MS unless a different key has replaced it. AnimatedVisibility slides and fades the toast
 * in and out, holding the last Notice so the exit animation still has content to draw.
 */
package com.torrador.app.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.torrador.app.playback.QueueNoticeKind
import com.torrador.app.playback.QueueNotices
import com.torrador.app.playlist.PlaylistNotices
import com.torrador.app.social.BlockNotices
import com.torrador.app.social.LikeStore
import com.torrador.app.ui.theme.AppShapes

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Warning

/**
 * App-wide transient confirmations: liking a track, adding to the queue, and the like.
 * A brief toast slides up at the bottom whenever one of the notice sources
 * announces one. Shared as a single floating layer so every notice appears in
 * the same place.
 */

private const val VISIBLE_MS = 1_600L

/** One toast: [key] tells notices apart, [tone] colours its [icon]. */
private data class Notice(
    val key: String,
    val text: String,
    val icon: ImageVector,
    val tone: Tone,
) {
    /**
     * Tone only picks the icon tint in the Row below; the text is coloured onBackground for every
     * tone.
     */
    enum class Tone { ACCENT, MUTED, ERROR }
}

/**
 * bottomInset becomes bottom padding on the toast, so it sets how far above the box's bottom edge
 * the toast sits.
 */
@Composable
fun NoticeHost(
    bottomInset: Dp,
    modifier: Modifier = Modifier
) {
    // The single notice currently on screen (null = none).
    var current by remember { mutableStateOf<Notice?>(null) }

    // Pull the notice sources into one stream. A newer notice
    // replaces the one showing.
    LaunchedEffect(Unit) {
        // The sources are collected concurrently with no ordering between them, so whichever emits
        // last is shown. The per-source prefixes keep ids from colliding: like id 7 and queue id 7
        // become "like-7" and "queue-7". Because the effect is keyed on Unit, collection runs for
        // as long as the host stays in composition.
        merge(
            LikeStore.notices.map { notice ->
                Notice(
                    key = "like-${notice.id}",
                    text = if (notice.liked) "Added to your likes" else "Removed from your likes",
                    icon = if (notice.liked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                    tone = if (notice.liked) Notice.Tone.ACCENT else Notice.Tone.MUTED
                )
            },
            QueueNotices.notices.map { notice ->
                val text = when (notice.kind) {
                    // This when has no else branch, so adding a QueueNoticeKind value stops
                    // compilation here until it is given a text.
                    QueueNoticeKind.PLAYING_NEXT -> "Playing next"
                    QueueNoticeKind.ADDED_TO_QUEUE -> "Added to the queue"
                    QueueNoticeKind.PLAYING_NOW -> "Playing now"
                    QueueNoticeKind.FAILED -> "Could not queue that track"
                    QueueNoticeKind.UNPLAYABLE -> "Couldn't play that track"
                }
                // PLAYING_NEXT and PLAYING_NOW fall through to else and get the play icon.
                val icon = when (notice.kind) {
                    QueueNoticeKind.ADDED_TO_QUEUE -> Icons.AutoMirrored.Filled.List
                    QueueNoticeKind.FAILED, QueueNoticeKind.UNPLAYABLE -> Icons.Filled.Warning
                    else -> Icons.Filled.PlayArrow
                }
                // Only the two failure kinds use ERROR; the three success kinds share ACCENT.
                val tone = when (notice.kind) {
                    QueueNoticeKind.FAILED, QueueNoticeKind.UNPLAYABLE -> Notice.Tone.ERROR
                    else -> Notice.Tone.ACCENT
                }
                // The key depends only on the id, so a repeated id leaves the key unchanged and
                // does not restart the dismiss timer.
                Notice(key = "queue-${notice.id}", text = text, icon = icon, tone = tone)
            },
            PlaylistNotices.notices.map { notice ->
                Notice(
                    key = "playlist-${notice.id}",
                    text = notice.text,
                    icon = Icons.Filled.Check,
                    tone = Notice.Tone.ACCENT
                )
            },
            BlockNotices.notices.map { notice ->
                Notice(
                    key = "block-${notice.id}",
                    text = notice.text,
                    icon = if (notice.isProblem) Icons.Filled.Warning else Icons.Filled.Check,
                    tone = if (notice.isProblem) Notice.Tone.ERROR else Notice.Tone.MUTED
                )
            }
        ).collect { notice ->
            current = notice
        }
    }

    // Each notice auto-dismisses after the visible window; keying on its key
    // restarts the timer when a new notice replaces the showing one.
    val shown = current
    // A key change cancels the pending delay and starts a new one. For example, if A arrives at 0
    // ms and B at 1000 ms, A's timer is dropped and B clears at 2600 ms.
    LaunchedEffect(current?.key) {
        // Clearing sets the key to null, which relaunches this effect with shown null, so that run
        // does nothing.
        if (shown != null) {
            delay(VISIBLE_MS)
            // This compares against the latest value of current rather than the value captured in
            // shown, so only a notice that is still showing is cleared.
            if (current?.key == shown.key) current = null
        }
    }

    Box(modifier = modifier.fillMaxSize()) {
        // Enter starts the toast half its height below its resting place: a 40 px toast starts 20
        // px lower. It slides in over 220 ms with a 160 ms fade. Exit fades and slides down a
        // third of its height, both over 180 ms.
        AnimatedVisibility(
            visible = current != null,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = bottomInset),
            enter = slideInVertically(
                initialOffsetY = { full -> full / 2 },
                animationSpec = tween(220, easing = FastOutSlowInEasing)
            ) + fadeIn(tween(160)),
            exit = fadeOut(tween(180)) +
                slideOutVertically(
                    targetOffsetY = { full -> full / 3 },
                    animationSpec = tween(180, easing = FastOutSlowInEasing)
                )
        ) {
            // The last shown notice is kept so it stays drawn while the exit animation runs. If
            // there has been no notice, nothing is drawn inside the animated container.
            val held = remember { mutableStateOf<Notice?>(null) }
            // This runs on each recomposition of the content; once current turns null, held keeps
            // the last notice for the exit animation.
            current?.let { held.value = it }
            // The early return is reached only before any notice has ever been shown.
            val notice = held.value ?: return@AnimatedVisibility
            // Clipping comes before the background so the fill follows AppShapes.button, and the
            // border outlines the same shape; the padding sets the space around the icon and text.
            Row(
                modifier = Modifier
                    .clip(AppShapes.button)
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .hairlineBorder(AppShapes.button)
                    .padding(horizontal = 14.dp, vertical = 9.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The tint is read from the current theme colour scheme on each composition.
                val tint = when (notice.tone) {
                    Notice.Tone.ACCENT -> MaterialTheme.colorScheme.primary
                    Notice.Tone.MUTED -> MaterialTheme.colorScheme.onSurfaceVariant
                    Notice.Tone.ERROR -> MaterialTheme.colorScheme.error
                }
                // With contentDescription null, accessibility services skip the icon, and the Text
                // alone carries the message.
                Icon(
                    imageVector = notice.icon,
                    contentDescription = null,
                    modifier = Modifier.size(15.dp),
                    tint = tint
                )
                // This sets the gap between the 15 dp icon and the text.
                Spacer(Modifier.width(8.dp))
                Text(
                    text = notice.text,
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}
