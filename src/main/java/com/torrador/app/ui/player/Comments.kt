/*
 * Renders the player's comment section: threaded comments, the single comment row they are built
 * from, and the box for writing a new one. CommentThreadBlock takes one CommentThread and draws
 * its top-level comment and then its replies, each through CommentRow. Every action (like, reply,
 * pin, delete, seek, open author) goes back to the caller through callbacks, so these composables
 * never change comment data themselves. The only local state is whether a thread's replies are
 * expanded. CommentComposer holds no state; the caller supplies its text and sending flags. Two
 * helpers turn playback positions and ISO-8601 instants into short labels.
 */
package com.torrador.app.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.torrador.app.comments.CommentThread
import com.torrador.app.comments.SongComment
import com.torrador.app.ui.components.noAvatarIcon
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * A top-level comment and its replies as an indented block: the comment at the
 * full left margin, its replies indented beneath it. Long reply runs collapse
 * behind a toggle.
 */
@Composable
fun CommentThreadBlock(
    thread: CommentThread,
    currentUserId: String?,
    isTrackOwner: Boolean,
    focusedCommentId: String? = null,
    avatarUrlFor: (String) -> String,
    onToggleLike: (String) -> Unit,
    onReply: (SongComment) -> Unit,
    onTogglePin: (SongComment) -> Unit,
    onOpenAuthor: (String) -> Unit,
    onDelete: (SongComment) -> Unit,
    onSeekTo: (Long) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Replies start expanded when the focused comment is one of them.
    val focusInReplies = focusedCommentId != null &&
        thread.replies.any { it.id == focusedCommentId }
    // The state is keyed on the thread id and on whether focus is in the replies, so it resets
    // when either changes. If a later focus lands on a reply, the key flips and the block opens
    // again. Otherwise the user's own toggle lasts across recompositions.
    var showAllReplies by remember(thread.comment.id, focusInReplies) {
        mutableStateOf(focusInReplies)
    }
    val comment = thread.comment
    // A viewer with a null id never matches the author, so only the track owner can delete for
    // them.
    val canDelete = comment.userId == currentUserId || isTrackOwner

    Column(modifier = modifier.fillMaxWidth()) {
        // The label sits above the row at 68dp, which lines it up with a top-level comment's text
        // column (20dp padding + 36dp avatar + 12dp gap).
        if (thread.isPinned) {
            PinnedLabel()
        }
        // Pinning is offered only to the track owner. Passing null makes CommentRow leave out the
        // Pin action entirely.
        CommentRow(
            comment = comment,
            canDelete = canDelete,
            likeCount = thread.likeCount,
            isLiked = thread.isLikedByViewer,
            isFocused = comment.id == focusedCommentId,
            avatarUrlFor = avatarUrlFor,
            onToggleLike = { onToggleLike(comment.id) },
            onReply = { onReply(comment) },
            onTogglePin = if (isTrackOwner) ({ onTogglePin(comment) }) else null,
            onDelete = { onDelete(comment) },
            onSeekTo = onSeekTo,
            onOpenAuthor = { onOpenAuthor(comment.userId) },
        )
        if (thread.replies.isNotEmpty()) {
            // Threads with only a reply or two show them straight away;
            // longer runs collapse.
            val previewCount = if (thread.replies.size <= 2) thread.replies.size else 0
            // previewCount is 1 or 2 when the thread has that many replies and 0 otherwise. With 2
            // replies both always show and no toggle appears. With 5 replies, none show until
            // expanded.
            val visibleReplies =
                if (showAllReplies) thread.replies else thread.replies.take(previewCount)
            // Reply likes come from per-thread maps, not from the reply itself. A missing map
            // entry counts as 0 likes and not liked.
            visibleReplies.forEach { reply ->
                CommentRow(
                    comment = reply,
                    canDelete = reply.userId == currentUserId || isTrackOwner,
                    likeCount = thread.replyLikes[reply.id] ?: 0,
                    isLiked = reply.id in thread.likedReplyIds,
                    isFocused = reply.id == focusedCommentId,
                    avatarUrlFor = avatarUrlFor,
                    onToggleLike = { onToggleLike(reply.id) },
                    onReply = { onReply(thread.comment.copy(author = reply.author)) },
                    onTogglePin = null,
                    onDelete = { onDelete(reply) },
                    onSeekTo = onSeekTo,
                    onOpenAuthor = { onOpenAuthor(reply.userId) },
                    isReply = true,
                )
            }
            // This is true only for threads with three or more replies, because previewCount is
            // then 0. In that case hidden equals the full reply count, for example 5 gives "View 5
            // replies".
            if (thread.replies.size > previewCount) {
                val hidden = thread.replies.size - previewCount
                Text(
                    text = when {
                        showAllReplies -> "Hide replies"
                        hidden == 1 -> "View 1 reply"
                        else -> "View $hidden replies"
                    },
                    modifier = Modifier
                        .padding(start = 68.dp, bottom = 8.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .clickable { showAllReplies = !showAllReplies }
                        .padding(horizontal = 6.dp, vertical = 4.dp),
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}

@Composable
private fun PinnedLabel() {
    // Same 68dp start as the reply toggle, so the pin marker lines up with the comment body
    // column.
    Row(
        modifier = Modifier.padding(start = 68.dp, top = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            Icons.Filled.Star,
            contentDescription = null,
            modifier = Modifier.size(12.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
        Spacer(Modifier.width(5.dp))
        Text(
            "Pinned by the artist",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * One comment: author, relative time, an optional timestamp badge ("3:42"
 * that seeks playback when tapped), the body, and a like (heart)
 * button. The caller decides deletability (author or track owner).
 */
@Composable
fun CommentRow(
    comment: SongComment,
    canDelete: Boolean,
    likeCount: Int,
    isLiked: Boolean,
    isFocused: Boolean = false,
    avatarUrlFor: (String) -> String,
    onToggleLike: () -> Unit,
    onReply: () -> Unit,
    onTogglePin: (() -> Unit)?,
    onDelete: () -> Unit,
    onSeekTo: (Long) -> Unit,
    onOpenAuthor: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    // Replies are drawn indented.
    isReply: Boolean = false,
) {
    // The focused comment is tinted so it stands out.
    val tint = if (isFocused) {
        // A 10% primary wash marks the focused comment without hiding the text under it.
        MaterialTheme.colorScheme.primary.copy(alpha = 0.10f)
    } else Color.Transparent
    // Replies start at 52dp with a 28dp avatar, which puts their text at 92dp against 68dp for
    // top-level comments. That gap gives the visible indent.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(tint)
            .padding(
                start = if (isReply) 52.dp else 20.dp,
                top = 12.dp,
                end = 20.dp,
                bottom = 12.dp,
            ),
        verticalAlignment = Alignment.Top,
    ) {
        // The clip comes before clickable so the ripple is circular. The click is disabled when
        // there is no author callback, and the username below uses the same rule.
        val authorModifier =
            Modifier.clip(CircleShape).clickable(enabled = onOpenAuthor != null) { onOpenAuthor?.invoke() }
        // A photo URL is built only when the author and their avatar path are both present.
        // Otherwise the avatar falls back to the placeholder icon.
        CommentAvatar(
            url = comment.author?.avatarPath?.let(avatarUrlFor),
            size = if (isReply) 28.dp else 36.dp,
            modifier = authorModifier,
        )
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f, fill = false) lets a long username shrink and ellipsize so the time
                // and position badge stay visible. It does not stretch short names across the row.
                Text(
                    text = comment.author?.username ?: "someone",
                    modifier = Modifier
                        .weight(1f, fill = false)
                        .clip(RoundedCornerShape(6.dp))
                        .clickable(enabled = onOpenAuthor != null) { onOpenAuthor?.invoke() },
                    color = MaterialTheme.colorScheme.onBackground,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // relativeTime returns an empty string for an unparsable stamp. In that case only
                // the two leading spaces are shown.
                comment.createdAt?.let { stamp ->
                    Text(
                        text = "  " + relativeTime(stamp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 1,
                    )
                }
                // The badge appears only for comments tagged with a playback position. Tapping it
                // passes that position in milliseconds to onSeekTo.
                comment.positionMs?.let { pos ->
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = formatPosition(pos),
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.16f))
                            .clickable { onSeekTo(pos.toLong()) }
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            Spacer(Modifier.height(4.dp))
            Text(
                text = comment.body,
                color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.88f),
                style = MaterialTheme.typography.bodyMedium,
            )
            // Action row order: like, Reply, then Pin and Delete only when allowed.
            Row(
                modifier = Modifier.padding(top = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Heart + count together.
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(6.dp))
                        .clickable(onClick = onToggleLike)
                        .padding(horizontal = 4.dp, vertical = 2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        imageVector = if (isLiked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                        contentDescription = if (isLiked) "Unlike comment" else "Like comment",
                        modifier = Modifier.size(15.dp),
                        tint = if (isLiked) {
                            MaterialTheme.colorScheme.primary
                        } else {
                            MaterialTheme.colorScheme.onSurfaceVariant
                        },
                    )
                    // A zero count is hidden, so an unliked comment shows just the outline heart.
                    if (likeCount > 0) {
                        Spacer(Modifier.width(5.dp))
                        Text(
                            text = likeCount.toString(),
                            color = if (isLiked) {
                                MaterialTheme.colorScheme.primary
                            } else {
                                MaterialTheme.colorScheme.onSurfaceVariant
                            },
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
                Spacer(Modifier.width(6.dp))
                CommentAction(label = "Reply", onClick = onReply)
                // A non-null callback is the only signal that the viewer may pin. The label and
                // highlight follow the comment's own isPinned flag.
                if (onTogglePin != null) {
                    Spacer(Modifier.width(2.dp))
                    CommentAction(
                        label = if (comment.isPinned) "Unpin" else "Pin",
                        onClick = onTogglePin,
                        highlighted = comment.isPinned,
                    )
                }
                // canDelete is decided by the caller (author or track owner), not here.
                if (canDelete) {
                    Spacer(Modifier.width(2.dp))
                    CommentAction(label = "Delete", onClick = onDelete)
                }
            }
        }
    }
}

/** A small text action under a comment body (Reply / Pin / Delete). */
@Composable
private fun CommentAction(
    label: String,
    onClick: () -> Unit,
    highlighted: Boolean = false,
) {
    // Clipping before clickable keeps the press ripple inside the rounded corners, the same
    // pattern as the other tappable labels in this file.
    Text(
        text = label,
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 6.dp, vertical = 3.dp),
        color = if (highlighted) {
            MaterialTheme.colorScheme.primary
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant
        },
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.labelSmall,
    )
}

/**
 * Integer division drops partial seconds, and negative input is clamped to 0:00. Minutes are not
 * split into hours. For example, 222500 ms gives 222 s, shown as "3:42", and 3725000 ms gives
 * "62:05".
 */
private fun formatPosition(positionMs: Int): String {
    val total = (positionMs / 1000).coerceAtLeast(0)
    return "%d:%02d".format(total / 60, total % 60)
}

/**
 * The comment box: avatar, a rounded pill text field (showing the tagged
 * playback position when there is one), and a round send button. This is
 * pure UI over hoisted state.
 */
@Composable
fun CommentComposer(
    value: String,
    avatarUrl: String?,
    isPosting: Boolean,
    positionMs: Long,
    hasLink: Boolean,
    canSend: Boolean,
    isReply: Boolean,
    onValueChange: (String) -> Unit,
    onSend: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Layout is avatar, a pill-shaped field that takes the remaining width, and the send button,
    // with 10dp between each.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        CommentAvatar(url = avatarUrl, size = 34.dp)
        Row(
            modifier = Modifier
                .weight(1f)
                .clip(RoundedCornerShape(22.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The field is disabled while a post is in flight so the text cannot change under it.
            // Its container and indicator colours are transparent, so the surrounding pill
            // background is what shows.
            TextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.weight(1f),
                textStyle = MaterialTheme.typography.bodyMedium,
                enabled = !isPosting,
                placeholder = {
                    Text(
                        text = if (isReply) "Write a reply…" else "Add a comment…",
                        style = MaterialTheme.typography.bodyMedium,
                    )
                },
                singleLine = true,
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                    disabledContainerColor = Color.Transparent,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                    disabledIndicatorColor = Color.Transparent,
                ),
            )
            // Show the tagged playback position when there is one.
            if (positionMs > 0L) {
                // A position of 0 shows no label. A positive one is formatted like the badges on
                // posted comments.
                Text(
                    text = formatPosition(positionMs.toInt()),
                    modifier = Modifier.padding(end = 8.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
        // The button's colour and clickability both follow canSend alone. Whether sending is
        // allowed while posting, or with empty text, is left to the caller.
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(
                    if (canSend) {
                        MaterialTheme.colorScheme.primary
                    } else {
                        MaterialTheme.colorScheme.surfaceVariant
                    },
                )
                .clickable(enabled = canSend, onClick = onSend),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.AutoMirrored.Filled.Send,
                contentDescription = "Post comment",
                modifier = Modifier.size(17.dp),
                tint = if (canSend) {
                    MaterialTheme.colorScheme.onPrimary
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                },
            )
        }
    }
}

/** A generic-avatar bubble with an optional photo, on a muted surface. */
@Composable
private fun CommentAvatar(
    url: String?,
    size: Dp,
    modifier: Modifier = Modifier,
) {
    // The circle is clipped before any content is drawn, so a cropped photo or the placeholder
    // icon both stay round on the muted background.
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.surfaceVariant),
        contentAlignment = Alignment.Center,
    ) {
        // With a URL, the image loads asynchronously and is cropped to fill the circle. Without
        // one, a placeholder icon at half the bubble size is shown.
        if (url != null) {
            AsyncImage(
                model = url,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
        } else {
            Icon(
                imageVector = noAvatarIcon,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.size(size * 0.5f),
            )
        }
    }
}

/** Compact relative time ("3m", "4h", "2d", "5w") from an ISO-8601 instant. */
private fun relativeTime(timestamp: String): String = runCatching {
    // Any parse failure inside runCatching makes the whole function return an empty string instead
    // of throwing.
    val then = Instant.parse(timestamp)
    // The elapsed time is truncated to whole seconds. A timestamp in the future gives a negative
    // value, which falls into the first branch.
    val seconds = (Clock.System.now() - then).inWholeSeconds
    when {
        // Each bucket divides by its unit and truncates. For example, 5000 s falls under the hour
        // limit of 86400 and gives 5000 / 3600 = "1h", and 700000 s gives "1w".
        seconds < 60 -> "just now"
        seconds < 3600 -> "${seconds / 60}m"
        seconds < 86400 -> "${seconds / 3600}h"
        seconds < 604800 -> "${seconds / 86400}d"
        else -> "${seconds / 604800}w"
    }
}.getOrDefault("")
