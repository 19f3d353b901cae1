/*
 * Renders a track's comments screen: a header with a close button and comment count, a block for
 * the track being discussed, a scrolling list of comment threads, and a composer docked at the
 * bottom. Everything shown comes from NowPlayingUiState, and every user action goes back up
 * through callbacks, so the screen keeps only list-scroll and press state of its own. A
 * LaunchedEffect keyed on the focused comment id and the thread count scrolls to the thread
 * holding that comment. Sending passes the current playback position as an Int, or null when it is
 * not positive.
 */
package com.torrador.app.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.exclude
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.torrador.app.comments.SongComment
import com.torrador.app.playback.NowPlayingUiState
import com.torrador.app.ui.components.Artwork
import com.torrador.app.ui.components.PauseIcon
import com.torrador.app.ui.components.pressScale
import com.torrador.app.ui.components.rememberPressInteractionSource

/**
 * Full-screen comments list with a docked composer. A compact header counts
 * the comments, the track being discussed is shown up top with a Play control,
 * and a focused comment is scrolled into view and highlighted.
 */
@Composable
fun CommentsScreen(
    state: NowPlayingUiState,
    currentUserId: String?,
    currentUserAvatarUrl: String?,
    playbackPositionMs: Long,
    avatarUrlFor: (String) -> String,
    isTrackOwner: Boolean,
    onCommentDraftChange: (String) -> Unit,
    onPostComment: (Int?) -> Unit,
    onDeleteComment: (SongComment) -> Unit,
    onToggleCommentLike: (String) -> Unit,
    onReplyTo: (SongComment?) -> Unit,
    onTogglePin: (SongComment) -> Unit,
    onOpenAuthor: (String) -> Unit,
    onSeekTo: (Long) -> Unit,
    onPlayTrack: (() -> Unit)? = null,
    // Whether the commented track is playing right now, so its play control
    // flips to a pause control.
    isTrackPlaying: Boolean = false,
    onTogglePlay: (() -> Unit)? = null,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The list below takes weight(1f), so the header, track block and composer keep their natural
    // heights and only the list shrinks when the keyboard inset padding grows.
    Column(
        modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            // Keep the composer above the keyboard, minus the part of it that
            // overlaps the system navigation bar.
            .windowInsetsPadding(WindowInsets.ime.exclude(WindowInsets.navigationBars)),
    ) {
        // Header — close + comment count.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 12.dp, end = 20.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // One interaction source feeds both clickable and pressScale, so the same press drives
            // the scale effect; with indication = null there is no ripple, and the scale is the
            // only press feedback.
            val closeSource = rememberPressInteractionSource()
            Box(
                Modifier
                    .size(36.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .clickable(
                        interactionSource = closeSource,
                        indication = null,
                        onClick = onClose,
                    )
                    .pressScale(closeSource),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Filled.Close, "Close comments", Modifier.size(18.dp), tint = MaterialTheme.colorScheme.onBackground)
            }
            Spacer(Modifier.width(14.dp))
            // countLabel drops the number at zero, so an empty list reads "Comments" rather than
            // "0 comments".
            Text(
                text = countLabel(state.commentCount),
                color = MaterialTheme.colorScheme.onBackground,
                fontWeight = FontWeight.Bold,
                style = androidx.compose.material3.MaterialTheme.typography.titleLarge,
            )
        }

        // The track being commented on, so the user keeps their place — and can
        // start playing it without leaving the comments.
        CommentedTrack(
            title = state.song?.title.orEmpty(),
            artistName = state.artistName,
            artworkUrl = state.artworkUrl,
            onPlay = onPlayTrack,
            isPlaying = isTrackPlaying,
            onTogglePlay = onTogglePlay,
        )

        HorizontalDivider(
            modifier = Modifier.padding(top = 12.dp),
            color = MaterialTheme.colorScheme.outline.copy(alpha = 0.4f),
        )

        // Bring the focused comment into view.
        val listState = rememberLazyListState()
        // Keying on the thread count as well as the focused id makes the effect rerun when
        // comments arrive. If focus is set while the list is still empty, indexOfFirst returns -1
        // and nothing scrolls; when the size goes from 0 to 5, the effect restarts and finds the
        // thread.
        LaunchedEffect(state.focusedCommentId, state.comments.size) {
            // With no focused comment the effect does nothing, and the list keeps whatever scroll
            // position it has.
            val focused = state.focusedCommentId ?: return@LaunchedEffect
            // Scroll to the thread that contains the focused comment, either as
            // its top-level comment or as one of its replies.
            val index = state.comments.indexOfFirst { thread ->
                thread.comment.id == focused || thread.replies.any { it.id == focused }
            }
            // The error row, when present, is LazyColumn item 0 and pushes every thread down by
            // one. For example, thread index 2 becomes item 3. The "No comments yet" row never
            // needs an offset, because it appears only when there are no threads, and then index
            // is -1.
            if (index >= 0) listState.animateScrollToItem(index + if (state.errorMessage != null) 1 else 0)
        }

        // The LazyColumn item order is error row, empty-state row, threads, then the trailing
        // spacer. The scroll offset above depends on this order.
        LazyColumn(Modifier.weight(1f), state = listState) {
            // The error shows as the first list item, so it scrolls with the comments instead of
            // staying pinned.
            state.errorMessage?.let { message ->
                item {
                    Text(
                        message,
                        Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                        color = MaterialTheme.colorScheme.error,
                        style = androidx.compose.material3.MaterialTheme.typography.bodyMedium,
                    )
                }
            }
            // The empty message is held back while comments are loading, so a loading list stays
            // blank instead of flashing "No comments yet".
            if (state.comments.isEmpty() && !state.isLoadingComments) {
                item {
                    Text(
                        "No comments yet",
                        Modifier.padding(horizontal = 20.dp, vertical = 24.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = androidx.compose.material3.MaterialTheme.typography.bodyMedium,
                    )
                }
            }
            // Keying by top-level comment id keeps each thread's identity when the list reorders,
            // for example after pinning, so animateItem can animate the move. Keys must be unique
            // among threads, because LazyColumn rejects duplicate keys.
            items(state.comments, key = { it.comment.id }) { thread ->
                CommentThreadBlock(
                    thread = thread,
                    currentUserId = currentUserId,
                    isTrackOwner = isTrackOwner,
                    focusedCommentId = state.focusedCommentId,
                    avatarUrlFor = avatarUrlFor,
                    onToggleLike = onToggleCommentLike,
                    onReply = onReplyTo,
                    onTogglePin = onTogglePin,
                    onOpenAuthor = onOpenAuthor,
                    onDelete = onDeleteComment,
                    onSeekTo = onSeekTo,
                    modifier = Modifier.animateItem(),
                )
                // The divider sits inside the same item as its thread, so it moves and animates
                // with that thread and follows even the last one.
                HorizontalDivider(
                    Modifier.padding(start = 68.dp, end = 20.dp),
                    color = MaterialTheme.colorScheme.outline.copy(alpha = 0.25f),
                )
            }
            // The spacer is a final list item, so the last thread can scroll clear of the composer
            // divider.
            item { Spacer(Modifier.height(16.dp)) }
        }

        // Docked composer.
        HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.4f))
        // Copying replyingTo into a local value lets the null check smart-cast it for the banner
        // call.
        val replyTarget = state.replyingTo
        if (replyTarget != null) {
            // If the reply target has no author or no username, the banner falls back to "that
            // comment". Cancelling passes null to onReplyTo to clear the reply target.
            ReplyingBanner(replyTarget.author?.username ?: "that comment", onCancel = { onReplyTo(null) })
        }
        // The warning only reflects draftHasLink from the state. Blocking the send is left to
        // canSend and hasLink, which are passed to the composer.
        if (state.draftHasLink) {
            Text(
                "Links aren't allowed in comments.",
                Modifier.padding(start = 20.dp, top = 4.dp, end = 20.dp),
                color = MaterialTheme.colorScheme.error,
                style = androidx.compose.material3.MaterialTheme.typography.bodySmall,
            )
        }
        // onSend narrows the Long position with toInt(), which keeps the low 32 bits. takeIf then
        // turns zero or any negative result into null. For example, 0 ms sends null and 83500 ms
        // sends 83500. Whether a post is a reply comes from state.replyingTo, not from this call.
        CommentComposer(
            value = state.commentDraft,
            avatarUrl = currentUserAvatarUrl,
            isPosting = state.isPostingComment,
            positionMs = playbackPositionMs,
            hasLink = state.draftHasLink,
            canSend = state.canPostComment,
            isReply = state.replyingTo != null,
            onValueChange = onCommentDraftChange,
            onSend = { onPostComment(playbackPositionMs.toInt().takeIf { it > 0 }) },
        )
        // This bottom gap sits under the composer, inside the keyboard-inset padding, so it stays
        // above the keyboard too.
        Spacer(Modifier.height(8.dp))
    }
}

/**
 * This strip shows who is being replied to, with a close button. The text takes the remaining
 * width so the close button always stays at the end.
 */
@Composable
private fun ReplyingBanner(name: String, onCancel: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(horizontal = 20.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            "Replying to $name",
            Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = androidx.compose.material3.MaterialTheme.typography.labelMedium,
        )
        // The cancel target is 24 dp and keeps the default ripple, unlike the header close button,
        // which uses pressScale.
        Box(
            Modifier.size(24.dp).clip(CircleShape).clickable(onClick = onCancel),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Filled.Close, "Stop replying", Modifier.size(14.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** Small header block naming the track the comments belong to, with a Play control. */
@Composable
private fun CommentedTrack(
    title: String,
    artistName: String?,
    artworkUrl: String?,
    onPlay: (() -> Unit)?,
    isPlaying: Boolean = false,
    onTogglePlay: (() -> Unit)? = null,
) {
    // When a play action is wired, the whole block is the tap target.
    Row(
        Modifier
            .fillMaxWidth()
            .then(if (onPlay != null) Modifier.clip(RoundedCornerShape(12.dp)).clickable(onClick = onPlay) else Modifier)
            .padding(horizontal = 20.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The artwork keeps a fixed 48 dp size, and the text column beside it takes the remaining
        // width through weight(1f).
        Artwork(url = artworkUrl, size = 48.dp, shape = RoundedCornerShape(8.dp))
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(
                title,
                color = MaterialTheme.colorScheme.onBackground,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = androidx.compose.material3.MaterialTheme.typography.titleSmall,
            )
            // The artist line is left out entirely when artistName is null, so the block is then
            // only as tall as the artwork and title need.
            artistName?.let {
                Text(
                    it,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = androidx.compose.material3.MaterialTheme.typography.bodySmall,
                )
            }
        }
        // Play / pause control, shown only when a play action is wired. A play
        // triangle starts the track; the pause glyph shows while it plays.
        if (onPlay != null) {
            // The spacer lives inside the onPlay check, so there is no trailing gap when no play
            // control is shown.
            Spacer(Modifier.width(12.dp))
            // This button runs onTogglePlay when one is given, so it can pause as well as play;
            // otherwise it falls back to onPlay, the same action as the row. Its own clickable
            // consumes taps, so the row's onPlay does not also fire.
            Box(
                Modifier
                    .size(38.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.primary)
                    .clickable(onClick = onTogglePlay ?: onPlay),
                contentAlignment = Alignment.Center,
            ) {
                // isPlaying only picks the glyph. Which callback runs is decided separately by
                // whether onTogglePlay is null.
                if (isPlaying) {
                    PauseIcon(Color.White, Modifier.size(13.dp))
                } else {
                    Icon(
                        Icons.Filled.PlayArrow, "Play this track", Modifier.size(22.dp),
                        tint = Color.White,
                    )
                }
            }
        }
    }
}

/**
 * Negative counts fall through to the else branch like any value above one. For example, 12 gives
 * "12 comments" and -1 gives "-1 comments".
 */
private fun countLabel(count: Int): String = when (count) {
    0 -> "Comments"
    1 -> "1 comment"
    else -> "$count comments"
}
