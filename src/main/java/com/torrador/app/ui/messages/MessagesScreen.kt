/*
 * Draws the inbox from MessagesUiState and sends every action back through callbacks; the only
 * local state is which conversation's long-press menu is open. The selected tab chooses both the
 * list, through the state's visibleFor, and how rows behave: on Primary a long press opens Pin or
 * Hide, while on Requests the rows carry accept and decline buttons. ConversationRow renders one
 * summary and reports tap and long press. Selecting a tab calls onSelectTab and, for Requests,
 * then onMarkRequestsSeen.
 */
package com.torrador.app.ui.messages

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.torrador.app.messaging.ConversationSummary
import com.torrador.app.messaging.MessageTab
import com.torrador.app.messaging.MessagesUiState
import com.torrador.app.ui.components.AppLoader
import com.torrador.app.ui.components.AppSearchField
import com.torrador.app.ui.components.PeopleIcon
import com.torrador.app.ui.components.PersonFace
import com.torrador.app.ui.components.SubTabs
import com.torrador.app.ui.components.shortRelativeTime

/**
 * The inbox: chats and message requests in two tabs, searchable by username. A long press on a
 * chat pins or hides it; a request row accepts or declines in place.
 */
@Composable
fun MessagesScreen(
    state: MessagesUiState,
    avatarUrlFor: (String) -> String,
    onQueryChange: (String) -> Unit,
    onSelectTab: (MessageTab) -> Unit,
    onOpen: (ConversationSummary) -> Unit,
    onHideChat: (ConversationSummary) -> Unit,
    onTogglePin: (String) -> Unit,
    onAccept: (String) -> Unit,
    onDecline: (String) -> Unit,
    onMarkRequestsSeen: () -> Unit,
    onRefresh: () -> Unit,
    onNewMessage: () -> Unit,
    onInviteFriend: () -> Unit,
    onOpenSettings: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The conversation whose menu is open, or null; menus match on its id, so at most one row's
    // menu shows.
    var held by remember { mutableStateOf<ConversationSummary?>(null) }
    // Decides both the empty text and whether rows get request buttons or a long-press menu.
    val isRequests = state.selectedTab == MessageTab.REQUESTS
    val visible = state.visibleFor(state.selectedTab)
    Column(modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 4.dp, top = 4.dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) { MessagesScreenSingletons.backIcon() }
            Text(
                "Messages",
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Black,
                color = MaterialTheme.colorScheme.onBackground,
            )
            IconButton(onClick = onInviteFriend) {
                PeopleIcon(MaterialTheme.colorScheme.onBackground, Modifier.size(18.dp), "Invite a friend")
            }
            IconButton(onClick = onNewMessage) { MessagesScreenSingletons.newMessageIcon() }
            IconButton(onClick = onOpenSettings) { MessagesScreenSingletons.messageSettingsIcon() }
        }
        AppSearchField(
            query = state.query,
            onQueryChange = onQueryChange,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            placeholder = "Search messages",
        )
        // The count shows only when above zero, so 3 unseen requests give Requests (3).
        val requestsLabel = if (state.unseenRequestCount > 0) "Requests (${state.unseenRequestCount})" else "Requests"
        // The tab list has to follow MessageTab's declaration order, since the selected index is
        // the tab's ordinal and a pick is mapped back through MessageTab.entries.
        SubTabs(
            tabs = listOf("Primary", requestsLabel),
            selected = state.selectedTab.ordinal,
            onSelect = { index ->
                val tab = MessageTab.entries[index]
                onSelectTab(tab)
                // Opening the requests marks the ones there now as seen.
                if (tab == MessageTab.REQUESTS) onMarkRequestsSeen()
            },
        )
        when {
            state.isLoading -> AppLoader(Modifier.padding(24.dp).size(24.dp))
            // An error replaces the list only when no conversations are loaded; with conversations
            // present the list stays and this error text is not shown.
            state.errorMessage != null && state.conversations.isEmpty() -> Text(
                state.errorMessage,
                modifier = Modifier.padding(24.dp),
                color = MaterialTheme.colorScheme.error,
            )
            // The search case wins over the tab's own empty note and quotes the trimmed query.
            visible.isEmpty() -> Text(
                when {
                    state.query.isNotBlank() -> "No chats match “${state.query.trim()}”."
                    isRequests -> "No message requests."
                    else -> "No messages yet."
                },
                modifier = Modifier.padding(24.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            else -> PullToRefreshBox(isRefreshing = state.isRefreshing, onRefresh = onRefresh, modifier = Modifier.fillMaxSize()) {
            LazyColumn(Modifier.fillMaxSize()) {
                    items(visible, key = { it.id }) { summary ->
                        Box {
                            ConversationRow(
                                summary = summary,
                                viewerId = state.viewerId.orEmpty(),
                                avatarUrlFor = avatarUrlFor,
                                onOpen = { onOpen(summary) },
                                onHold = { _, _ -> if (!isRequests) held = summary },
                                isPinned = summary.id in state.pinnedChatIds,
                                activeTime = summary.other?.id?.let { state.activeAt[it] },
                                onAccept = if (isRequests) ({ onAccept(summary.id) }) else null,
                                onDecline = if (isRequests) ({ onDecline(summary.id) }) else null,
                            )
                            DropdownMenu(expanded = held?.id == summary.id, onDismissRequest = { held = null }) {
                                // The label flips with the pinned set, and onTogglePin gets only
                                // the id.
                                DropdownMenuItem(
                                    text = { Text(if (summary.id in state.pinnedChatIds) "Unpin" else "Pin") },
                                    leadingIcon = { MessagesScreenSingletons.pinIcon(MaterialTheme.colorScheme.onSurface) },
                                    onClick = {
                                        held = null
                                        onTogglePin(summary.id)
                                    },
                                )
                                // Hide hands the whole summary to onHideChat after closing the
                                // menu.
                                DropdownMenuItem(
                                    text = { Text("Hide") },
                                    leadingIcon = { MessagesScreenSingletons.deleteIcon(MaterialTheme.colorScheme.onSurface) },
                                    onClick = {
                                        held = null
                                        onHideChat(summary)
                                    },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * One chat in the inbox: face, name, last message and its time, the unread count and the pin; a
 * request row carries its accept and decline buttons.
 */
@Composable
internal fun ConversationRow(
    summary: ConversationSummary,
    viewerId: String,
    avatarUrlFor: (String) -> String,
    onOpen: () -> Unit,
    onHold: (Int, Int) -> Unit,
    isPinned: Boolean,
    activeTime: String?,
    onAccept: (() -> Unit)?,
    onDecline: (() -> Unit)?,
) {
    val other = summary.other
    // Without another person the row shows Unknown as the name.
    val name = other?.username ?: "Unknown"
    Row(
        Modifier
            .fillMaxWidth()
            .pointerInput(summary.id) {
                detectTapGestures(
                    onTap = { onOpen() },
                    onLongPress = { onHold(it.x.toInt(), it.y.toInt()) },
                )
            }
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        PersonFace(name = name, avatarUrl = other?.avatarPath?.let(avatarUrlFor), size = 48.dp)
        Column(Modifier.weight(1f)) {
            Text(name, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onBackground, maxLines = 1)
            // Preview and time are joined with a dot after dropping blank parts, so preview hey
            // with time T gives hey · T and an empty time leaves just hey; a request the viewer
            // sent is prefixed with Request sent.
            val preview = summary.conversation.lastMessageBody.orEmpty()
            val time = shortRelativeTime(summary.conversation.lastMessageAt)
            Text(
                listOf(if (summary.isPendingFrom(viewerId)) "Request sent · $preview" else preview, time)
                    .filter { it.isNotBlank() }.joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
                color = if (summary.unreadCount > 0) MaterialTheme.colorScheme.onBackground else MaterialTheme.colorScheme.onSurfaceVariant,
                fontWeight = if (summary.unreadCount > 0) FontWeight.SemiBold else FontWeight.Normal,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Shown only when the caller found an active time for this person.
            activeTime?.let {
                Text("Active ${shortRelativeTime(it)}", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        if (isPinned) MessagesScreenSingletons.pinIcon(MaterialTheme.colorScheme.onSurfaceVariant)
        // The badge shows the raw unread count and is drawn only when it is above zero.
        if (summary.unreadCount > 0) {
            Box(
                Modifier.size(22.dp).background(MaterialTheme.colorScheme.primary, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Text("${summary.unreadCount}", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onPrimary)
            }
        }
        // Decline comes before Accept, and each button appears only when its callback is non-null.
        if (onDecline != null) IconButton(onClick = onDecline) { MessagesScreenSingletons.declineIcon() }
        if (onAccept != null) {
            IconButton(onClick = onAccept, modifier = Modifier.background(MaterialTheme.colorScheme.primary, CircleShape).size(36.dp)) {
                MessagesScreenSingletons.acceptIcon()
            }
            Spacer(Modifier.width(4.dp))
        }
    }
}
