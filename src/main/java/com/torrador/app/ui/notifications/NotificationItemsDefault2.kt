package com.torrador.app.ui.notifications

import com.torrador.app.notifications.AppNotification

// Maps a list index to the key of the notification at that index.
internal class NotificationItemsDefault2(
    private val key: (AppNotification) -> Any,
    private val items: List<AppNotification>,
) : Function1<Int, Any?> {
    override fun invoke(it: Int): Any? {
        // Index must be within items; returned keys must be unique across items.
        return key(items[it])
    }
}
