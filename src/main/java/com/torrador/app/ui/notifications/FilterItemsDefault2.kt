package com.torrador.app.ui.notifications

import com.torrador.app.notifications.NotificationFilter

// Maps a list index to the key of the filter at that index.
internal class FilterItemsDefault2(
    private val key: (NotificationFilter) -> Any,
    private val items: List<NotificationFilter>,
) : Function1<Int, Any?> {
    override fun invoke(it: Int): Any? {
        // Index must be within items; returned keys must be unique across items.
        return key(items[it])
    }
}
