/*
 * Draws a modal bottom sheet of actions for one song, and picks one of three views from the flags
 * in SongMenuUiState: the main action list, the add-to-playlist picker, or a share view with chats
 * above general share targets. The sheet holds no song data of its own. Every tap goes to a
 * callback supplied by the caller, and the view changes only when the caller updates those flags.
 * Actions that leave the menu go through closingWith, which animates the sheet shut before running
 * the callback. Actions that keep the user in the sheet, such as liking, sending to a chat or
 * opening the share view, run at once. MenuAction, ChatTarget and AddedByLine are the pieces these
 * views are built from.
 */
package com.torrador.app.ui.song

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImage

import com.torrador.app.messaging.ConversationSummary
import com.torrador.app.playlist.PlaylistSummary
import com.torrador.app.song.SongMenuUiState
import com.torrador.app.song.SongWithArtist
import com.torrador.app.ui.components.AppLoader
import com.torrador.app.ui.components.AppSearchField
import com.torrador.app.ui.components.Artwork
import com.torrador.app.ui.components.FlagIcon
import com.torrador.app.ui.components.PersonFace
import com.torrador.app.ui.components.ReleaseKeyboardFocus
import com.torrador.app.ui.components.SongStats
import com.torrador.app.ui.components.noAvatarIcon
import com.torrador.app.ui.components.relativeTime
import com.torrador.app.ui.components.shareBoxIcon
import com.torrador.app.ui.components.singleKindIcon
import com.torrador.app.ui.share.ShareAppsRow
import com.torrador.app.ui.share.ShareDivider
import com.torrador.app.ui.share.ShareHeader
import com.torrador.app.ui.share.ShareSectionLabel
import com.torrador.app.ui.theme.AppShapes

import kotlinx.coroutines.launch

/** More chats than this get a search field in the share view. */
private const val SEARCHABLE_FROM = 6

/** The song actions menu; renders nothing when there's no song. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SongMenuSheet(
    state: SongMenuUiState,
    onOpenTag: (String) -> Unit,
    artworkUrlFor: (String) -> String,
    onDismiss: () -> Unit,
    onPlayNext: () -> Unit,
    onPlayLast: () -> Unit,
    onToggleLike: () -> Unit,
    onAddToPlaylist: () -> Unit,
    onPlaylistQueryChange: (String) -> Unit,
    onTogglePlaylistSelection: (PlaylistSummary) -> Unit,
    onToggleShowAllPlaylists: () -> Unit,
    onStartNewPlaylist: () -> Unit,
    onNewPlaylistTitleChange: (String) -> Unit,
    onCreatePlaylist: () -> Unit,
    onConfirmAddToPlaylists: (() -> Unit) -> Unit,
    onOpenArtist: () -> Unit,
    onShare: () -> Unit,
    // Share sub-view — DMs first, then the TorraDor-wide options.
    chats: List<ConversationSummary> = emptyList(),
    avatarUrlFor: (String) -> String = { it },
    onShowChatPicker: () -> Unit = {},
    onHideChatPicker: () -> Unit = {},
    onSendToChat: (ConversationSummary) -> Unit = {},
    onChatQueryChange: (String) -> Unit = {},
    onCopyLink: () -> Unit = {},
    onShareTo: (String?) -> Unit = {},
    onStory: (() -> Unit)? = null,
    onQrCode: (() -> Unit)? = null,
    onReport: (() -> Unit)? = null,
    onOpenSong: (() -> Unit)? = null,
    addedBy: MenuAddedBy? = null,
) {
    // With no song, nothing below is composed, so the remembered sheet state and scope leave
    // composition and are created fresh the next time a song arrives.
    val song = state.song ?: return
    // Skipping the partial state means the sheet opens fully and hide() animates straight to
    // hidden, with no half-open stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // hide() is a suspend function, so closing needs a coroutine scope tied to this composition;
    // the scope is cancelled when the sheet leaves composition.
    val sheetScope = rememberCoroutineScope()
    // Wraps an action so the sheet hides first and the action runs afterwards.
    val closingWith: (() -> Unit) -> () -> Unit = remember(sheetScope, sheetState) {
        { action ->
            {
                // Each call of closingWith builds a new lambda, and each tap starts its own
                // coroutine. hide() returns only after the animation ends, so the action runs once
                // the sheet is off screen. If hide() is cancelled, the action never runs.
                sheetScope.launch {
                    sheetState.hide()
                    action()
                }
            }
        }
    }
    ReleaseKeyboardFocus()
    // onDismiss is passed straight through for scrim taps, back presses and drags, because the
    // sheet itself handles those dismissals.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = MaterialTheme.colorScheme.surface,
        // No drag handle while choosing a chat.
        dragHandle = if (state.isChoosingChat) null else {
            { BottomSheetDefaults.DragHandle() }
        },
    ) {
        // The playlist flag is checked first, so it wins when both flags are set, while the drag
        // handle above follows isChoosingChat alone.
        if (state.isChoosingPlaylist) {
            // Back from the playlist picker closes the whole sheet and calls onDismiss; it does
            // not return to the action list.
            AddToPlaylistSheet(
                state = state, artworkUrlFor = artworkUrlFor,
                onQueryChange = onPlaylistQueryChange,
                onToggleSelection = onTogglePlaylistSelection,
                onToggleShowAll = onToggleShowAllPlaylists,
                onStartNewPlaylist = onStartNewPlaylist,
                onNewTitleChange = onNewPlaylistTitleChange,
                onCreatePlaylist = onCreatePlaylist,
                onConfirm = remember(onConfirmAddToPlaylists, sheetScope, sheetState, onDismiss) {
                    {
                        // The sheet closes only when onConfirmAddToPlaylists calls the completion
                        // lambda it is handed. If the caller never calls it, for example when
                        // adding fails, the sheet stays open on the picker.
                        onConfirmAddToPlaylists {
                            sheetScope.launch {
                                sheetState.hide()
                                onDismiss()
                            }
                        }
                    }
                },
                onBack = closingWith(onDismiss),
            )
        } else if (state.isChoosingChat) {
            // Share targets chosen by name hide the sheet first and then receive their target
            // string, following the same hide-then-act order as closingWith.
            val shareToAndClose: (String?) -> Unit = remember(sheetScope, sheetState, onShareTo) {
                { target -> sheetScope.launch { sheetState.hide(); onShareTo(target) } }
            }
            // Remember the closing wrappers so the share targets stay stable.
            val closedStory = onStory?.let { story ->
                remember<() -> Unit>(sheetScope, sheetState, story) {
                    { sheetScope.launch { sheetState.hide(); story() } }
                }
            }
            // A null onQrCode, like a null onStory, stays null, so ShareView gets null rather than
            // a wrapper around nothing.
            val closedQr = onQrCode?.let { qrCode ->
                remember<() -> Unit>(sheetScope, sheetState, qrCode) {
                    { sheetScope.launch { sheetState.hide(); qrCode() } }
                }
            }
            // The song is passed as the parameter named artist. Sending to a chat and copying the
            // link are passed unwrapped, so the sheet stays open while send progress and sent
            // marks update. Back only hides the picker and leaves the menu up.
            ShareView(
                artist = song,
                artworkUrlFor = artworkUrlFor,
                chats = chats,
                query = state.chatQuery,
                sendingToId = state.sendingToConversationId,
                sentChatIds = state.sentChatIds,
                statusMessage = state.statusMessage,
                errorMessage = state.errorMessage,
                avatarUrlFor = avatarUrlFor,
                onQueryChange = onChatQueryChange,
                onSend = onSendToChat,
                onCopyLink = onCopyLink,
                onShareTo = shareToAndClose,
                onStory = closedStory,
                onQrCode = closedQr,
                // onBack just hides the picker.
                onBack = onHideChatPicker,
            )
        } else {
            // Header for the main view: artwork, then title, credit line and stats stacked beside
            // it.
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A null artworkPath passes null to Artwork, so artworkUrlFor is only ever called
                // with a real path.
                Artwork(
                    song.artworkPath?.let(artworkUrlFor),
                    56.dp,
                    shape = RoundedCornerShape(10.dp),
                )
                Spacer(Modifier.width(14.dp))
                // weight(1f) gives the text column the width left after the 56dp artwork and
                // spacer, so long titles are cut off with an ellipsis instead of pushing the row
                // wider.
                Column(Modifier.weight(1f)) {
                    Text(
                        song.title,
                        style = MaterialTheme.typography.titleMedium,
                        color = MaterialTheme.colorScheme.onBackground,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text(
                        song.creditLine,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    SongStats(song.playCount, song.durationMs, Modifier.padding(top = 2.dp))
                }
            }
            // onOpen is wrapped in closingWith only when present, so a null onOpen stays null and
            // AddedByLine draws the line without a tap target or chevron.
            addedBy?.let { added ->
                AddedByLine(added, onOpen = added.onOpen?.let(closingWith))
            }
            // A Spacer with only top padding takes up exactly that padding, here an 8dp gap above
            // the divider.
            Spacer(Modifier.padding(top = 8.dp))
            HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.4f))
            // Status and error messages are separate; when both are set they stack, status first.
            state.statusMessage?.let { msg ->
                Text(
                    msg,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
                )
            }
            state.errorMessage?.let { msg ->
                Text(
                    msg,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
                )
            }
            Column(Modifier.padding(bottom = 24.dp)) {
                // Liking does not close the sheet, so the heart and the "Liked"/"Like" label flip
                // in place when isLiked changes, tinted with the primary color while liked.
                MenuAction(
                    if (state.isLiked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                    if (state.isLiked) "Liked" else "Like",
                    onToggleLike,
                    highlighted = state.isLiked,
                )
                // Play next and Play last close the sheet before queueing, since the user is done
                // with the menu.
                MenuAction(Icons.Filled.PlayArrow, "Play next", closingWith(onPlayNext))
                MenuAction(Icons.AutoMirrored.Filled.List, "Play last", closingWith(onPlayLast))
                // Left unwrapped, so the sheet stays open for the playlist picker.
                MenuAction(Icons.Filled.Add, "Add to playlist", onAddToPlaylist)
                // Optional rows such as Go to song and Report appear only when their callback is
                // non-null. They use the composable-icon MenuAction, whose icon receives the tint.
                onOpenSong?.let {
                    MenuAction("Go to song", closingWith(it)) { tint -> Icon(singleKindIcon, null, Modifier.size(20.dp), tint = tint) }
                }
                MenuAction(Icons.Filled.Person, "Go to artist profile", closingWith(onOpenArtist))
                // Share keeps the sheet open and asks the caller to show the chat picker.
                MenuAction(shareBoxIcon, "Share", onShowChatPicker)
                onReport?.let {
                    MenuAction("Report this song", closingWith(it)) { tint -> FlagIcon(tint, Modifier.size(19.dp)) }
                }
                // The divider and tag chips are drawn only when there is at least one tag.
                if (state.tags.isNotEmpty()) {
                    HorizontalDivider(
                        modifier = Modifier.padding(top = 6.dp),
                        color = MaterialTheme.colorScheme.outline.copy(alpha = 0.4f),
                    )
                    FlowRow(
                        Modifier
                            .fillMaxWidth()
                            .padding(start = 20.dp, top = 14.dp, end = 20.dp),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // Each tag chip closes the sheet and then opens its tag. The per-tag
                        // lambda is remembered with onOpenTag and the tag as keys.
                        state.tags.forEach { tag ->
                            Text(
                                tag,
                                style = MaterialTheme.typography.labelMedium,
                                color = MaterialTheme.colorScheme.onBackground,
                                maxLines = 1,
                                modifier = Modifier
                                    .clip(AppShapes.chip)
                                    .background(MaterialTheme.colorScheme.surfaceVariant)
                                    .clickable(onClick = closingWith(remember(onOpenTag, tag) { { onOpenTag(tag) } }))
                                    .padding(horizontal = 12.dp, vertical = 7.dp),
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * A menu action row with a composable [icon], centered in a fixed 22dp box and handed the
 * icon tint, followed by [label].
 */
@Composable
private fun MenuAction(
    label: String,
    onClick: () -> Unit,
    icon: @Composable (androidx.compose.ui.graphics.Color) -> Unit,
) {
    // Uses the same padding, 22dp icon slot and 18dp gap as the vector overload, so labels line up
    // whichever overload a row uses.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 15.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 22dp box centers icons of any size in the same slot. The icon is given
        // onSurfaceVariant while the label uses onBackground.
        Box(Modifier.size(22.dp), contentAlignment = Alignment.Center) {
            icon(MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Spacer(Modifier.width(18.dp))
        Text(
            label,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onBackground,
        )
    }
}

/** Vector form; [highlighted] tints icon and label with the primary color. */
@Composable
private fun MenuAction(
    icon: androidx.compose.ui.graphics.vector.ImageVector,
    label: String,
    onClick: () -> Unit,
    highlighted: Boolean = false,
) {
    // One tint colors both icon and label, so a highlighted row is fully primary-colored and a
    // normal row fully onBackground.
    val tint = if (highlighted) {
        MaterialTheme.colorScheme.primary
    } else {
        MaterialTheme.colorScheme.onBackground
    }
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 15.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, Modifier.size(22.dp), tint = tint)
        Spacer(Modifier.width(18.dp))
        Text(label, style = MaterialTheme.typography.bodyLarge, color = tint)
    }
}

/**
 * The share sub-view — DMs first, then the TorraDor-wide options.
 */
@Composable
private fun ShareView(
    artist: SongWithArtist,
    artworkUrlFor: (String) -> String,
    chats: List<ConversationSummary>,
    query: String,
    sendingToId: String?,
    sentChatIds: Set<String>,
    statusMessage: String?,
    errorMessage: String?,
    avatarUrlFor: (String) -> String,
    onQueryChange: (String) -> Unit,
    onSend: (ConversationSummary) -> Unit,
    onCopyLink: () -> Unit,
    onShareTo: (String?) -> Unit,
    onStory: (() -> Unit)?,
    onQrCode: (() -> Unit)?,
    onBack: () -> Unit,
) {
    // Recomputed only when chats or query change. The query is trimmed, and a blank result keeps
    // every chat. Otherwise usernames are matched case-insensitively as substrings, so " ann "
    // finds "Joanna". Chats with no other person or no username drop out of any non-blank search.
    val filtered = remember(chats, query) {
        val needle = query.trim()
        if (needle.isEmpty()) chats
        else chats.filter { it.other?.username?.contains(needle, ignoreCase = true) == true }
    }
    Column(Modifier.padding(bottom = 24.dp)) {
        ShareHeader(
            artist.title,
            artist.creditLine,
            artist.artworkPath?.let(artworkUrlFor),
            false,
            onBack,
        )
        ShareDivider()
        // Only one feedback line is shown. The error takes precedence over the status, and the
        // color follows whichever is shown.
        val feedback = errorMessage ?: statusMessage
        if (feedback != null) {
            Text(
                feedback,
                modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 8.dp),
                style = MaterialTheme.typography.bodySmall,
                color = if (errorMessage != null) {
                    MaterialTheme.colorScheme.error
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                },
            )
        }

        // The SEND TO section, including the search field and the empty-result text, appears only
        // when there is at least one chat.
        if (chats.isNotEmpty()) {
            ShareSectionLabel("SEND TO", modifier = Modifier.padding(top = 16.dp))
            // The search field appears from seven chats upward, since the check is strictly
            // greater than SEARCHABLE_FROM (6).
            if (chats.size > SEARCHABLE_FROM) {
                AppSearchField(
                    query = query,
                    onQueryChange = onQueryChange,
                    placeholder = "Search chats",
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
                )
            }
            // Reached only when chats exist but none match the query, because an empty chats list
            // skips this whole section.
            if (filtered.isEmpty()) {
                Text(
                    "Nobody by that name.",
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                LazyRow(
                    modifier = Modifier.padding(top = 6.dp),
                    contentPadding = PaddingValues(horizontal = 20.dp),
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    // Items are keyed by conversation id, so each avatar keeps its place as the
                    // filter changes. LazyRow requires these keys to be unique, so a duplicate id
                    // in chats would fail.
                    items(filtered.size, key = { filtered[it].id }) { i ->
                        val summary = filtered[i]
                        // enabled is false for every target while any send is in flight, so only
                        // one send runs at a time. A target marked sent stays marked after that
                        // send finishes.
                        ChatTarget(
                            summary = summary,
                            isSending = sendingToId == summary.id,
                            isSent = summary.id in sentChatIds,
                            enabled = sendingToId == null,
                            avatarUrlFor = avatarUrlFor,
                            onClick = { onSend(summary) },
                        )
                    }
                }
            }
            ShareDivider(Modifier.padding(top = 18.dp))
        }

        // The top gap is 20dp when there is no chat section above, and 14dp after the divider that
        // ends it.
        ShareSectionLabel("SHARE", modifier = Modifier.padding(top = if (chats.isEmpty()) 20.dp else 14.dp))
        ShareAppsRow(onCopyLink, onShareTo, onStory, onQrCode)
    }
}

/** One chat-share target: a circular avatar with a sending/sent overlay and a one-line label
 *  below it. */
@Composable
fun ChatTarget(
    summary: ConversationSummary,
    isSending: Boolean,
    isSent: Boolean,
    enabled: Boolean,
    avatarUrlFor: (String) -> String,
    onClick: () -> Unit,
) {
    Column(
        modifier = Modifier.width(64.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(contentAlignment = Alignment.Center) {
            // A target can be tapped only while no send is running and it has not been sent to
            // yet, so a chat cannot be sent the same song twice from this view.
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .clickable(enabled = enabled && !isSent, onClick = onClick),
                contentAlignment = Alignment.Center,
            ) {
                // Without an avatar path the circle shows the shared no-avatar icon, and
                // avatarUrlFor is not called.
                val avatar = summary.other?.avatarPath
                if (avatar != null) {
                    AsyncImage(
                        model = avatarUrlFor(avatar),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    Icon(
                        noAvatarIcon,
                        null,
                        Modifier.size(24.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // The dark overlay covers the avatar during and after a send. If isSending and isSent
            // are both true, the loader is shown.
            if (isSending || isSent) {
                Box(
                    modifier = Modifier
                        .size(56.dp)
                        .clip(CircleShape)
                        .background(Color.Black.copy(alpha = 0.55f)),
                    contentAlignment = Alignment.Center,
                ) {
                    if (isSending) {
                        AppLoader(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
                    } else {
                        Icon(Icons.Filled.Check, "Sent", Modifier.size(22.dp), tint = Color.White)
                    }
                }
            }
        }
        // A sent target says "Sent" in the primary color. Otherwise it shows the username, or
        // "Unknown" when there is no other person or no username.
        val label = when {
            isSent -> "Sent"
            else -> summary.other?.username ?: "Unknown"
        }
        Text(
            label,
            modifier = Modifier.padding(top = 6.dp),
            style = MaterialTheme.typography.labelSmall,
            color = if (isSent) {
                MaterialTheme.colorScheme.primary
            } else {
                MaterialTheme.colorScheme.onSurfaceVariant
            },
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** Who added this song and how long ago, fading in with a short slide. A non-null [onOpen]
 *  makes the line tappable and shows a chevron. */
@Composable
private fun AddedByLine(by: MenuAddedBy, onOpen: (() -> Unit)?) {
    // Starts hidden and is set visible after the first composition, so AnimatedVisibility runs its
    // enter animation instead of appearing at once.
    val shown = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { shown.value = true }
    // Fades in over 220ms while sliding down over 240ms from a third of its height above. A
    // 36px-tall line starts 12px higher.
    AnimatedVisibility(
        visible = shown.value,
        enter = fadeIn(animationSpec = tween(220)) +
            slideInVertically(animationSpec = tween(240)) { -it / 3 },
    ) {
        // relativeTime's "now" is shown as "just now"; any other value is used as is.
        val rel = relativeTime(by.addedAt)
        val whenLabel = if (rel == "now") "just now" else rel
        val onWash = MaterialTheme.colorScheme.onBackground
        // clip comes before clickable and background, so both the ripple and the faint wash are
        // cut to the rounded corners. The clickable is added only when onOpen is non-null.
        Row(
            Modifier
                .padding(start = 14.dp, top = 10.dp, end = 14.dp)
                .clip(RoundedCornerShape(8.dp))
                .then(if (onOpen != null) Modifier.clickable(onClick = onOpen) else Modifier)
                .background(onWash.copy(alpha = 0.05f))
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            PersonFace(by.name, by.avatarUrl, 24.dp)
            Spacer(Modifier.width(10.dp))
            // The adder's name is bolded in onBackground, or "you" when isYou, against the dimmer
            // rest of the line. A blank time label drops the " · " separator, so no dangling dot
            // is shown.
            Text(
                text = buildAnnotatedString {
                    append("Added by ")
                    withStyle(
                        SpanStyle(color = onWash, fontWeight = FontWeight.SemiBold),
                    ) { append(if (by.isYou) "you" else by.name) }
                    if (whenLabel.isNotBlank()) append("  ·  $whenLabel")
                },
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The chevron appears only on a tappable line, matching the clickable added above.
            if (onOpen != null) {
                Icon(
                    Icons.AutoMirrored.Filled.KeyboardArrowRight, null, Modifier.size(18.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
