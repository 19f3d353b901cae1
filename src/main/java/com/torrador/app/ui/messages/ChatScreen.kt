/*
 * Renders one conversation from a ChatUiState and reports every user action through callbacks,
 * keeping only the menu and confirm-dialog flags locally. chatRows flattens the messages into day
 * labels, message rows and an optional pending note. ChatScreen keys the lazy list on those rows
 * and builds the per-row content once for each change of rows, state or playback. Text messages,
 * shared songs and the two invite kinds each have their own composable, with Bubble placing the
 * viewer's items on the right and InviteCard shared by both invite cards. The bottom area is
 * chosen in a fixed order: request answers first, then the blocked notice, then the composer.
 */
package com.torrador.app.ui.messages

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.torrador.app.messaging.ChatUiState
import com.torrador.app.messaging.CollabInvite
import com.torrador.app.messaging.Message
import com.torrador.app.messaging.PlaylistInvite
import com.torrador.app.song.SongWithArtist
import com.torrador.app.ui.components.Artwork
import com.torrador.app.ui.components.BlockDialog
import com.torrador.app.ui.components.PersonFace
import kotlinx.coroutines.launch
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * One conversation: the other person in the bar (with their page and block in its menu), the
 * messages by day with songs and invites as cards, and at the bottom the composer, the request's
 * answers, or Unblock.
 */
@Composable
fun ChatScreen(
    state: ChatUiState,
    resolveAvatar: (String) -> String,
    resolveArtwork: (String) -> String,
    onDraftChange: (String) -> Unit,
    onSend: () -> Unit,
    onUnblock: () -> Unit,
    onTrustChange: (Boolean) -> Unit,
    nowPlayingSongId: String?,
    isPlaying: Boolean,
    onDelete: (String) -> Unit,
    onAccept: () -> Unit,
    onDecline: () -> Unit,
    onPlaySong: (String) -> Unit,
    onRespondToCollab: (String, Boolean) -> Unit,
    onRespondToPlaylistInvite: (String, Boolean) -> Unit,
    onOpenPlaylist: (String) -> Unit,
    onOpenProfile: () -> Unit,
    onBlock: (done: () -> Unit) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Whether the bar's overflow menu is open; each menu item closes it before acting.
    var menuOpen by remember { mutableStateOf(false) }
    // Set by Block in the bar menu or in the request row, it opens the BlockDialog at the end of
    // this function and stays true until the dialog is cancelled or the block call reports done.
    var confirmBlock by remember { mutableStateOf(false) }
    // Rebuilt only when the messages or the pending flag change, so draft edits and typing updates
    // don't redo the date parsing in chatRows.
    val rows = remember(state.messages, state.isPending) { chatRows(state.messages, state.isPending) }
    val listState = rememberLazyListState()
    // The newest row stays in view as messages arrive.
    LaunchedEffect(rows.size) { if (rows.isNotEmpty()) listState.scrollToItem(rows.lastIndex) }
    // The content factory is remembered on the rows, the whole state and the playback pair; a
    // recomposition where none of these changed reuses the same instance for every list item.
    val itemContent = remember(rows, state, nowPlayingSongId, isPlaying) {
        ChatItemContent(
            rows, state, onDelete, nowPlayingSongId, isPlaying, resolveArtwork, onPlaySong,
            onRespondToCollab, onTrustChange, onRespondToPlaylistInvite, onOpenPlaylist,
        )
    }
    // Null until the other person is known: every name below falls back to an empty string, and
    // the block dialog is not shown at all without it.
    val other = state.other
    Column(modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 4.dp, top = 4.dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) { ChatScreenSingletons.backIcon() }
            // The avatar path is turned into a URL only when present; otherwise PersonFace gets a
            // null URL.
            PersonFace(name = other?.username.orEmpty(), avatarUrl = other?.avatarPath?.let(resolveAvatar), size = 36.dp)
            // The name column takes the remaining width so a long name ellipsizes instead of
            // pushing the menu off screen, and tapping it opens the profile, the same as the menu
            // item.
            Column(Modifier.weight(1f).padding(start = 10.dp).clickable(onClick = onOpenProfile)) {
                Text(
                    other?.username.orEmpty(),
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.onBackground,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Shown only while the state reports the other side typing.
                if (state.otherIsTyping) {
                    Text("typing…", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
                }
            }
            Box {
                IconButton(onClick = { menuOpen = true }) { ChatScreenSingletons.moreIcon() }
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    DropdownMenuItem(text = ChatScreenSingletons.viewProfileText, onClick = {
                        menuOpen = false
                        onOpenProfile()
                    })
                    // Block only opens the confirm dialog, while Unblock calls onUnblock at once
                    // with no confirmation.
                    DropdownMenuItem(
                        text = { Text(if (state.isBlocked) "Unblock" else "Block") },
                        onClick = {
                            menuOpen = false
                            if (state.isBlocked) onUnblock() else confirmBlock = true
                        },
                    )
                }
            }
        }
        Box(Modifier.weight(1f).fillMaxWidth()) {
            // While loading, the area stays blank instead of showing the greeting, so a thread
            // that hasn't loaded is not shown as empty.
            when {
                state.isLoading -> Unit
                rows.isEmpty() -> Text(
                    "Say hi to ${other?.username.orEmpty()}.",
                    modifier = Modifier.align(Alignment.Center),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                else -> LazyColumn(Modifier.fillMaxSize(), state = listState) {
                    // Rows use their own keys, so a day label keeps its day-based key and each
                    // message its row's key as new rows are added above or below.
                    items(rows.size, key = { rows[it].key }) { index -> itemContent(this, index) }
                }
            }
        }
        // The error line sits between the thread and the bottom area, replacing neither.
        state.errorMessage?.let {
            Text(
                it,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
            )
        }
        when {
            // A request is checked before the blocked case, so while isRequest is true the viewer
            // gets Block, Delete and Accept even if isBlocked is also true.
            state.isRequest -> Column(Modifier.fillMaxWidth().padding(16.dp)) {
                Text(
                    "${other?.username.orEmpty()} wants to send you a message. They won't know you've seen it until you accept.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Row(Modifier.fillMaxWidth().padding(top = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Block here also goes through the confirm dialog; Delete calls onDecline.
                    OutlinedButton(onClick = { confirmBlock = true }, modifier = Modifier.weight(1f), content = ChatScreenSingletons.blockText)
                    OutlinedButton(onClick = onDecline, modifier = Modifier.weight(1f), content = ChatScreenSingletons.deleteText)
                    Button(onClick = onAccept, modifier = Modifier.weight(1f), content = ChatScreenSingletons.acceptText)
                }
            }
            state.isBlocked -> Column(Modifier.fillMaxWidth().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    "You can't message each other while one of you has blocked the other.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Disabled while state.isBlocking is true, so it can't be pressed again during the
                // call.
                OutlinedButton(onClick = onUnblock, enabled = !state.isBlocking, content = ChatScreenSingletons.unblockText)
            }
            else -> Row(
                Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                OutlinedTextField(
                    value = state.draft,
                    onValueChange = onDraftChange,
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("Message…") },
                    isError = state.draftHasLink,
                    maxLines = 4,
                )
                // Send needs canSend and a draft with no link; the field above shows its error
                // look for the same link case, so the user sees why Send is off.
                TextButton(onClick = onSend, enabled = state.canSend && !state.draftHasLink) { Text("Send") }
            }
        }
    }
    // The dialog needs the other person's name, so it only appears once other is known; onBlock
    // receives a callback that clears the flag, keeping the dialog open while the block call runs.
    if (confirmBlock && other != null) {
        BlockDialog(
            name = other.username,
            isBusy = state.isBlocking,
            onBlock = { onBlock { confirmBlock = false } },
            onCancel = { confirmBlock = false },
        )
    }
}

/** The rows of the thread: a day label before each day's first message, then the pending note. */
internal fun chatRows(messages: List<Message>, isPending: Boolean): List<ChatRow> = buildList {
    // Date of the last label added; a message without a parseable date neither adds a label nor
    // changes this.
    var day: LocalDate? = null
    for (message in messages) {
        // createdAt must be an ISO-8601 instant for Instant.parse; a null or malformed value gives
        // null instead of throwing, and the instant is read in the device's time zone.
        val date = message.createdAt?.let { runCatching { java.time.Instant.parse(it).atZone(ZoneId.systemDefault()).toLocalDate() }.getOrNull() }
        // A label is added whenever the date differs from the last labelled one: three messages
        // from yesterday followed by two from today give Yesterday, three items, Today, two items.
        if (date != null && date != day) {
            day = date
            // Today and Yesterday are compared with the device's current date when the rows are
            // built; older days use the d MMM yyyy pattern, formatted with the default locale's
            // month names.
            val label = when (date) {
                LocalDate.now() -> "Today"
                LocalDate.now().minusDays(1) -> "Yesterday"
                else -> date.format(DateTimeFormatter.ofPattern("d MMM yyyy"))
            }
            // The key is built from the ISO date, so the same day's label gets the same key on
            // every rebuild.
            add(ChatRow.Day(label, "day-$date"))
        }
        add(ChatRow.Item(message))
    }
    // The pending note, when present, is always the last row, after every message.
    if (isPending) add(ChatRow.Pending)
}

/** A thread row's side: mine on the right in the primary colour, theirs on the left. */
@Composable
private fun Bubble(isMine: Boolean, content: @Composable () -> Unit) {
    // The outer box spans the width and pushes the bubble to the end for the viewer's messages and
    // to the start for the other side's; the inner box caps the bubble at 300dp.
    Box(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 3.dp), contentAlignment = if (isMine) Alignment.CenterEnd else Alignment.CenterStart) {
        Box(
            Modifier
                .widthIn(max = 300.dp)
                .background(
                    if (isMine) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant,
                    RoundedCornerShape(16.dp),
                ),
        ) { content() }
    }
}

/** A text message; a long press offers Copy and, on [onDelete], Delete for everyone. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun MessageBubble(message: Message, isMine: Boolean, onDelete: (() -> Unit)?) {
    // The flag is per bubble, so only the long-pressed message shows its menu.
    var menuOpen by remember { mutableStateOf(false) }
    val clipboard = LocalClipboard.current
    val scope = rememberCoroutineScope()
    Bubble(isMine) {
        // The empty onClick makes a tap do nothing while combinedClickable still delivers the long
        // press that opens the menu.
        Text(
            message.body,
            modifier = Modifier.combinedClickable(onClick = {}, onLongClick = { menuOpen = true }).padding(horizontal = 14.dp, vertical = 9.dp),
            color = if (isMine) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
        )
        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
            // The copy is launched in the remembered coroutine scope instead of running inline in
            // the click handler.
            DropdownMenuItem(text = ChatScreenSingletons.copyText, onClick = {
                menuOpen = false
                scope.launch { copyMessageToClipboard(clipboard, message) }
            })
            // Delete for everyone is offered only when the caller passes onDelete; Copy is always
            // offered.
            if (onDelete != null) {
                DropdownMenuItem(text = ChatScreenSingletons.deleteForEveryoneText, onClick = {
                    menuOpen = false
                    onDelete()
                })
            }
        }
    }
}

/** A shared song: its art, title and artist; a tap plays it. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun SongCard(
    message: Message,
    song: SongWithArtist?,
    isLoaded: Boolean,
    isMine: Boolean,
    isCurrent: Boolean,
    isThisSongPlaying: Boolean,
    artworkUrlFor: (String) -> String?,
    onPlaySong: (String) -> Unit,
    onDelete: (() -> Unit)?,
) {
    // A long press sets this only when onDelete is non-null, so the delete-only menu never opens
    // when there is nothing to delete.
    var menuOpen by remember { mutableStateOf(false) }
    Bubble(isMine) {
        // The card is clickable only once the song has resolved; while song is null a tap does
        // nothing.
        Row(
            Modifier
                .combinedClickable(enabled = song != null, onClick = { song?.let { onPlaySong(it.id) } }, onLongClick = { menuOpen = onDelete != null })
                .padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Artwork(url = song?.artworkPath?.let(artworkUrlFor), size = 48.dp)
            Column(Modifier.padding(start = 10.dp)) {
                val text = if (isMine) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface
                // The title falls back in two steps: the resolved song's title; if loading has
                // finished with no song, a not-available note; while still loading, the message's
                // own body.
                Text(
                    when {
                        song != null -> song.title
                        isLoaded -> "This song isn't available"
                        else -> message.body
                    },
                    fontWeight = FontWeight.SemiBold,
                    color = text,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The second line needs a resolved song: Playing when this song plays now, Paused
                // when it is the current song but not playing, otherwise its credit line.
                song?.let {
                    Text(
                        if (isThisSongPlaying) "Playing" else if (isCurrent) "Paused" else it.creditLine,
                        style = MaterialTheme.typography.bodySmall,
                        color = text,
                        maxLines = 1,
                    )
                }
            }
        }
        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
            DropdownMenuItem(text = ChatScreenSingletons.deleteForEveryoneText, onClick = {
                menuOpen = false
                onDelete?.invoke()
            })
        }
    }
}

/**
 * An invite to feature on a song. The invited side answers it here, and may trust the other
 * artist's invites from now on; the inviting side sees where it stands.
 */
@Composable
internal fun CollabInviteCard(
    invite: CollabInvite,
    isMine: Boolean,
    otherUsername: String,
    trustsOtherCollabs: Boolean,
    artworkUrlFor: (String) -> String?,
    onRespond: (Boolean) -> Unit,
    onTrustChange: (Boolean) -> Unit,
) {
    // The line is phrased from the viewer's side, and answer buttons appear only when the invite
    // is addressed to the viewer and still pending; otherwise InviteCard shows the status.
    InviteCard(
        artworkUrl = invite.artworkPath?.let(artworkUrlFor),
        line = if (isMine) "You invited $otherUsername to feature on “${invite.title}”"
        else "$otherUsername invited you to feature on “${invite.title}”",
        status = invite.status,
        canAnswer = invite.isForViewer && invite.isPending,
        onRespond = onRespond,
    ) {
        // The trust switch appears whenever the viewer is the invited side, even after the invite
        // is answered, and only reports the new value through onTrustChange.
        if (invite.isForViewer) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Always accept from $otherUsername",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodySmall,
                )
                Switch(checked = trustsOtherCollabs, onCheckedChange = onTrustChange)
            }
        }
    }
}

/** An invite to a shared playlist: answered by the invited side; either side can open it. */
@Composable
internal fun PlaylistInviteCard(
    invite: PlaylistInvite,
    isMine: Boolean,
    otherUsername: String,
    artworkUrlFor: (String) -> String?,
    onRespond: (Boolean) -> Unit,
    onOpen: () -> Unit,
) {
    // Unlike the collab line, this one ends with the playlist's song count, so a three-song
    // playlist ends in · 3 songs.
    InviteCard(
        artworkUrl = invite.coverPath?.let(artworkUrlFor),
        line = (if (isMine) "You invited $otherUsername to “${invite.title}”" else "$otherUsername invited you to “${invite.title}”") +
            " · ${invite.songCount} songs",
        status = invite.status,
        canAnswer = invite.isForViewer && invite.isPending,
        onRespond = onRespond,
    ) {
        // Open playlist shows for both sides and in every status.
        TextButton(onClick = onOpen) { Text("Open playlist") }
    }
}

/**
 * Card body shared by both invite kinds: artwork and line, then either Decline and Accept,
 * reporting false and true to onRespond, or a status label, then the caller's extra content.
 */
@Composable
private fun InviteCard(
    artworkUrl: String?,
    line: String,
    status: String,
    canAnswer: Boolean,
    onRespond: (Boolean) -> Unit,
    extra: @Composable () -> Unit,
) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(16.dp))
            .padding(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Artwork(url = artworkUrl, size = 48.dp)
            Text(line, modifier = Modifier.padding(start = 10.dp), style = MaterialTheme.typography.bodyMedium)
        }
        if (canAnswer) {
            Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = { onRespond(false) }) { Text("Decline") }
                Button(onClick = { onRespond(true) }) { Text("Accept") }
            }
        } else {
            // Any status other than accepted or pending reads as Declined.
            Text(
                when (status) {
                    "accepted" -> "Accepted"
                    "pending" -> "Waiting for an answer"
                    else -> "Declined"
                },
                modifier = Modifier.padding(top = 8.dp),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        extra()
    }
}

/** Shown under a request the viewer sent, until the other side accepts it. */
@Composable
internal fun PendingNote(otherUsername: String?) {
    // Falls back to them when the username is not known.
    Text(
        "Waiting for ${otherUsername ?: "them"} to accept your message request.",
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * Centred day label drawn between messages for the Day rows produced by chatRows.
 */
@Composable
internal fun DaySeparator(label: String) {
    Box(Modifier.fillMaxWidth().padding(vertical = 8.dp), contentAlignment = Alignment.Center) {
        Text(label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
