package com.torrador.app.ui.notifications

import com.torrador.app.notifications.AppNotification

// Maps a list index to the content type of the notification at that index.
internal class NotificationItemsDefault3(
    private val contentType: (AppNotification) -> Any?,
    private val items: List<AppNotification>,
) : Function1<Int, Any?> {
    override fun invoke(it: Int): Any? {
        // Index must be within items; NotificationItemsDefault1, the default content type, returns
        // null.
        return contentType(items[it])
    }
}
