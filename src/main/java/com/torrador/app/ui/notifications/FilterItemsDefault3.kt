package com.torrador.app.ui.notifications

import com.torrador.app.notifications.NotificationFilter

// Maps a list index to the content type of the filter at that index.
internal class FilterItemsDefault3(
    private val contentType: (NotificationFilter) -> Any?,
    private val items: List<NotificationFilter>,
) : Function1<Int, Any?> {
    override fun invoke(it: Int): Any? {
        // Index must be within items; FilterItemsDefault1, the default content type, returns null.
        return contentType(items[it])
    }
}
