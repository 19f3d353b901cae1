/*
 * Draws the notifications screen and its rows. NotificationsScreen shows a top bar, then either
 * NoticeDetail for a selected platform notice, or the filter chips and a list split into "New" and
 * "Earlier" sections built from NotificationRow. The screen keeps no state: the filter, the
 * selected notice and the lists all come from the caller, and every tap goes back through a
 * callback. A tapped row sends platform notices to onOpenNotice and all others to
 * onOpenNotification. For a takedown, NoticeDetail embeds DisputeSection, which loads and sends
 * its own data.
 */
package com.torrador.app.ui.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.torrador.app.notifications.AppNotification
import com.torrador.app.notifications.NotificationFilter
import com.torrador.app.notifications.NotificationKind
import com.torrador.app.notifications.NotificationsUiState
import com.torrador.app.ui.components.AppLoader
import com.torrador.app.ui.components.FlagIcon
import com.torrador.app.ui.components.noAvatarIcon
import com.torrador.app.ui.components.relativeTime
import com.torrador.app.ui.theme.AppShapes

/**
 * The notifications sheet: filter chips, then the "New" and "Earlier" sections of
 * [NotificationsUiState.filtered]. A platform notice in [selected] is shown in place of the list,
 * with its body and, for a takedown, the dispute form.
 */
@Composable
fun NotificationsScreen(
    state: NotificationsUiState,
    selected: AppNotification?,
    onSelectFilter: (NotificationFilter) -> Unit,
    avatarUrl: (String) -> String,
    artworkUrl: (String) -> String?,
    onOpenSettings: () -> Unit,
    onOpenNotification: (AppNotification) -> Unit,
    onOpenActor: (String) -> Unit,
    onOpenNotice: (AppNotification) -> Unit,
    onCloseNotice: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The top bar is drawn in every case; what follows it depends on whether a notice is selected.
    Column(modifier.background(MaterialTheme.colorScheme.background)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // While a notice is open, the back arrow closes it and returns to the list; only from
            // the list does it leave the screen.
            IconButton(onClick = if (selected != null) onCloseNotice else onBack) {
                `ComposableSingletons$NotificationsScreenKt`.`lambda$34197274`()
            }
            Text(
                "Notifications",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onBackground,
                modifier = Modifier.weight(1f),
            )
            // The settings button is available in both the list view and the notice view.
            IconButton(onClick = onOpenSettings) {
                `ComposableSingletons$NotificationsScreenKt`.`lambda$-1449316797`()
            }
        }
        // With a notice selected, the chips and the list are not composed at all. return@Column
        // ends the column's content after the detail, which takes all the remaining height through
        // weight(1f).
        if (selected != null) {
            NoticeDetail(selected, Modifier.weight(1f))
            return@Column
        }
        // One chip per NotificationFilter entry, keyed by the enum name so each chip keeps its
        // identity as selection changes.
        val filters = NotificationFilter.entries
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            items(filters.size, key = { filters[it].name }, contentType = FilterItemsDefault3(FilterItemsDefault1, filters),
                itemContent = FilterItemsDefault4(filters, state, onSelectFilter))
        }
        // filtered is used only to choose between the empty message and the list; the list itself
        // is drawn from newItems and earlierItems.
        val rows = state.filtered
        when {
            // The spinner shows only when loading with nothing loaded yet. If a load is running
            // over existing notifications but the current filter matches none of them, the next
            // branch shows the empty message instead.
            state.isLoading && state.notifications.isEmpty() ->
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { AppLoader(Modifier.size(32.dp)) }
            // When errorMessage is set it replaces "No notifications yet", so a load error is
            // visible only when there are no rows to show.
            rows.isEmpty() -> EmptyNotifications(state.errorMessage, Modifier.fillMaxSize())
            else -> {
                // These adapters turn the caller's path-to-URL lookups into per-notification ones
                // for NotificationRow. A missing actor, song or path yields null, and openActor
                // does nothing when actorId is null.
                val avatarFor = { n: AppNotification -> n.actor?.avatarPath?.let(avatarUrl) }
                val artworkFor = { n: AppNotification -> n.song?.artworkPath?.let(artworkUrl) }
                val openActor = { n: AppNotification -> n.actorId?.let(onOpenActor) ?: Unit }
                val newItems = state.newItems
                val earlierItems = state.earlierItems
                LazyColumn(Modifier.fillMaxSize()) {
                    // A section and its label are left out entirely when it is empty. Lazy list
                    // keys must be unique across the whole list, so one id must not appear in both
                    // newItems and earlierItems.
                    if (newItems.isNotEmpty()) {
                        item(content = `ComposableSingletons$NotificationsScreenKt`.`lambda$-1022803412`)
                        items(newItems.size, key = { newItems[it].id },
                            contentType = NotificationItemsDefault3(NotificationItemsDefault1, newItems),
                            itemContent = NotificationItemsDefault4(newItems, avatarFor, artworkFor, onOpenNotification, openActor, onOpenNotice))
                    }
                    if (earlierItems.isNotEmpty()) {
                        item(content = `ComposableSingletons$NotificationsScreenKt`.`lambda$1373829973`)
                        items(earlierItems.size, key = { earlierItems[it].id },
                            contentType = NotificationItemsDefault7(NotificationItemsDefault5, earlierItems),
                            itemContent = NotificationItemsDefault8(earlierItems, avatarFor, artworkFor, onOpenNotification, openActor, onOpenNotice))
                    }
                    item(content = `ComposableSingletons$NotificationsScreenKt`.`lambda$-1184138137`)
                }
            }
        }
    }
}

/** Small label over a section of the list ("New", "Earlier"). */
@Composable
internal fun SectionLabel(text: String) {
    // The top padding is larger than the bottom, which ties the label to the rows beneath it
    // rather than the ones above.
    Text(
        text,
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.onBackground,
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 18.dp, bottom = 6.dp),
    )
}

/**
 * The empty state centres an icon above either the error text or the default message, inside
 * whatever size the caller gives it.
 */
@Composable
private fun EmptyNotifications(errorMessage: String?, modifier: Modifier) {
    Column(modifier.padding(32.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        `ComposableSingletons$NotificationsScreenKt`.`lambda$685052761`()
        Spacer(Modifier.height(12.dp))
        Text(
            errorMessage ?: "No notifications yet",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * One notification: the actor's avatar (a badge for the milestone and platform kinds), the
 * sentence with the actor's name in bold, the comment preview and time, the song's artwork, and a
 * dot while unread. A platform notice opens in place; the avatar opens the actor.
 */
@Composable
internal fun NotificationRow(
    notification: AppNotification,
    avatarUrlFor: (AppNotification) -> String?,
    artworkUrlFor: (AppNotification) -> String?,
    onOpenNotification: (AppNotification) -> Unit,
    onOpenActor: (AppNotification) -> Unit,
    onOpenNotice: (AppNotification) -> Unit,
) {
    // Both the row and the avatar box are clickable. When the avatar's click is enabled, a tap on
    // it opens the actor rather than the notification.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                // Platform notices open in place through onOpenNotice; every other kind goes to
                // onOpenNotification.
                if (notification.isFromPlatform) onOpenNotice(notification) else onOpenNotification(notification)
            }
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .size(44.dp)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .clickable(enabled = notification.isAboutAPerson && notification.actorId != null) { onOpenActor(notification) },
        ) {
            // The avatar URL is looked up only for notifications about a person, so a platform
            // notice never shows a photo even when it has an actor.
            val avatar = if (notification.isAboutAPerson) avatarUrlFor(notification) else null
            // Fallback order: the photo first, then a flag in the error colour for platform
            // notices, a star for milestones, and the generic no-avatar icon otherwise. For
            // example, a notification about a person whose actor has no avatarPath falls through
            // to the generic icon.
            when {
                avatar != null -> AsyncImage(avatar, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                notification.isFromPlatform -> FlagIcon(MaterialTheme.colorScheme.error, Modifier.size(20.dp))
                notification.kind == NotificationKind.MILESTONE ->
                    Icon(Icons.Filled.Star, null, Modifier.size(20.dp), MaterialTheme.colorScheme.primary)
                else -> Icon(noAvatarIcon, null, Modifier.size(20.dp), MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(
                buildAnnotatedString {
                    // The bold name is added only for notifications about a person. A missing
                    // actor prints "Someone", followed by a space and the sentence.
                    if (notification.isAboutAPerson) {
                        withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(notification.actor?.username ?: "Someone") }
                        append(" ")
                    }
                    append(notification.sentence)
                },
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onBackground,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
            )
            // The comment preview is wrapped in curly quotes and cut to two lines.
            notification.commentPreview?.let {
                Text(
                    "“$it”",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // createdAt is shown as a time relative to now by relativeTime.
            Text(
                relativeTime(notification.createdAt),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // The spacer sits inside the let, so a notification without artwork leaves no gap.
        artworkUrlFor(notification)?.let {
            Spacer(Modifier.width(10.dp))
            AsyncImage(it, null, Modifier.size(44.dp).clip(AppShapes.card), contentScale = ContentScale.Crop)
        }
        // The unread dot follows the same pattern: the spacer is added only together with the dot.
        if (notification.isUnread) {
            Spacer(Modifier.width(10.dp))
            Box(Modifier.size(8.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primary))
        }
    }
}

/** A platform notice read in place: its sentence, body and time, and the dispute form for a takedown. */
@Composable
private fun NoticeDetail(notice: AppNotification, modifier: Modifier) {
    // Padding is applied after verticalScroll, so it is part of the scrolling content; a long body
    // scrolls inside the height the screen gives this column.
    Column(modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 12.dp)) {
        Text(
            notice.sentence,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onBackground,
        )
        Spacer(Modifier.height(4.dp))
        Text(relativeTime(notice.createdAt), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // The body is optional; without one, only the sentence and time show.
        notice.noticeBody?.let {
            Spacer(Modifier.height(14.dp))
            Text(it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onBackground)
        }
        // Copied into a local val so that the null check below lets it be passed as a non-null
        // String.
        val takedownId = notice.takedownId
        // The dispute form appears only for TAKEDOWN notices that carry a takedownId.
        // DisputeSection then loads that takedown's status itself through its default repository.
        if (notice.kind == NotificationKind.TAKEDOWN && takedownId != null) {
            Spacer(Modifier.height(20.dp))
            DisputeSection(takedownId)
        }
    }
}
