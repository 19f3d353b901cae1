package com.torrador.app.notifications

/** Inbox filters; `kinds` is null when every kind is shown. */
enum class NotificationFilter(val label: String, val kinds: Set<NotificationKind>?) {
    /**
     * Kinds outside every set, such as takedown or milestone, appear only under ALL.
     */
    ALL("All", null),
    COMMENTS("Comments", setOf(NotificationKind.COMMENT, NotificationKind.REPLY, NotificationKind.COMMENT_LIKE)),
    FOLLOWS("Follows", setOf(NotificationKind.FOLLOW)),
    LIKES("Likes", setOf(NotificationKind.LIKE)),
}
