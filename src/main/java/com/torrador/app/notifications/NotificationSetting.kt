/*
 * Groups notification kinds into switches the user can turn off, each pairing a key and display
 * text with the kinds it governs. A kind that appears in no group is never hidden by these
 * switches.
 */
package com.torrador.app.notifications

/** Toggleable notification groups. A kind is blocked when its group is switched off. */
enum class NotificationSetting(
    val key: String,
    val label: String,
    val description: String,
    val kinds: Set<NotificationKind>,
) {
    FOLLOWS("follows", "Follows & followers", "When someone starts following you.",
        setOf(NotificationKind.FOLLOW)),
    LIKES("likes", "Likes & reactions", "When someone likes your songs or your comments.",
        setOf(NotificationKind.LIKE, NotificationKind.COMMENT_LIKE)),
    COMMENTS("comments", "Comments & replies", "When someone comments on your music or answers you.",
        setOf(NotificationKind.COMMENT, NotificationKind.REPLY)),
    /**
     * One switch covers both play milestones and pre-saved release arrivals.
     */
    MILESTONES("milestones", "Releases & milestones",
        "When a song passes 100, 1K, 10K plays, and when a record you pre-saved lands.",
        setOf(NotificationKind.MILESTONE, NotificationKind.RELEASE_LIVE)),
}
