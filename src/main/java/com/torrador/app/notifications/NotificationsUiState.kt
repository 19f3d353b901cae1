/*
 * Derives every notification list from one snapshot: settings first hide disallowed kinds, the
 * chosen filter then narrows what remains, and the result splits into unread and read items.
 */
package com.torrador.app.notifications

/** Everything the notification UI needs, filtered by settings. */
data class NotificationsUiState(
    val notifications: List<AppNotification> = emptyList(),
    val isOpen: Boolean = false,
    val isLoading: Boolean = false,
    val filter: NotificationFilter = NotificationFilter.ALL,
    val settings: NotificationSettingsState = NotificationSettingsState(),
    val errorMessage: String? = null,
) {
    /** The notifications that the user's settings allow. */
    val visible: List<AppNotification>
        get() = notifications.filter { settings.allows(it.kind) }

    val filtered: List<AppNotification>
        get() {
            val kinds = filter.kinds
            // A null kinds set means the filter does not restrict kinds, so visible is returned
            // unchanged.
            return if (kinds == null) visible else visible.filter { it.kind in kinds }
        }

    val newItems: List<AppNotification>
        get() = filtered.filter { it.isUnread }

    val earlierItems: List<AppNotification>
        get() = filtered.filter { !it.isUnread }

    /**
     * Counts over visible rather than filtered, so the unread total respects settings but ignores
     * the active filter.
     */
    val unreadCount: Int
        get() = visible.count { it.isUnread }

    val hasUnread: Boolean get() = unreadCount > 0
}
