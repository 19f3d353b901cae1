package com.torrador.app.notifications

/**
 * The notification event kinds. The id is the wire `kind` value.
 */
enum class NotificationKind(val value: String) {
    /**
     * `from` compares these strings exactly, so changing one stops that kind matching; renaming an
     * entry does not.
     */
    LIKE("like"),
    FOLLOW("follow"),
    COMMENT("comment"),
    REPLY("reply"),
    COMMENT_LIKE("comment_like"),
    MILESTONE("milestone"),
    RELEASE_LIVE("release_live"),
    TAKEDOWN("takedown"),
    RESTORED("restored"),
    DISPUTE_DECLINED("dispute_declined");

    companion object {
        /** Returns the kind with the given wire value, or null if none matches. */
        fun from(value: String?): NotificationKind? = entries.firstOrNull { it.value == value }
    }
}
