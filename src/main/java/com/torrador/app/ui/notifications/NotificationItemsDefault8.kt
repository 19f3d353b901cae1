package com.torrador.app.ui.notifications

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.torrador.app.notifications.AppNotification

// Item content for the second notification list: one row per notification.
internal fun NotificationItemsDefault8(
    items: List<AppNotification>,
    avatarUrlFor: (AppNotification) -> String?,
    artworkUrlFor: (AppNotification) -> String?,
    onOpenNotification: (AppNotification) -> Unit,
    onOpenActor: (AppNotification) -> Unit,
    onOpenNotice: (AppNotification) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
                val notification = items[index]
                NotificationRow(
                    notification = notification,
                    avatarUrlFor = avatarUrlFor,
                    artworkUrlFor = artworkUrlFor,
                    onOpenNotification = onOpenNotification,
                    onOpenActor = onOpenActor,
                    onOpenNotice = onOpenNotice,
                )
}
