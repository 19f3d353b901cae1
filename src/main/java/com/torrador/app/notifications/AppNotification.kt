package com.torrador.app.notifications

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A row of the `notifications` list, with the actor, comment and song
 * embedded where the list fetch provides them.
 */
@Serializable
data class AppNotification(
    val id: String,
    @SerialName("user_id") val userId: String,
    @SerialName("actor_id") val actorId: String? = null,
    /** Raw server string. Kept as a string so an unknown kind still
     * renders instead of failing to parse. Interpret via [kind]. */
    val type: String,
    @SerialName("song_id") val songId: String? = null,
    @SerialName("comment_id") val commentId: String? = null,
    /** Play count shown in the milestone sentence. */
    @SerialName("milestone_plays") val milestonePlays: Long? = null,
    @SerialName("album_id") val albumId: String? = null,
    val body: String? = null,
    /** Title quoted in the platform sentences. */
    val subject: String? = null,
    @SerialName("takedown_id") val takedownId: String? = null,
    @SerialName("read_at") val readAt: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    /** Embedded actor profile; null when not present. */
    @SerialName("profiles") val actor: NotificationActor? = null,
    /** Embedded comment; null when not present. */
    @SerialName("song_comments") val comment: NotificationComment? = null,
    /** Embedded song; null when not present. */
    @SerialName("songs") val song: NotificationSong? = null,
) {
    /**
     * Any non-null read_at counts as read; only an absent or null value is unread.
     */
    val isUnread: Boolean get() = readAt == null

    /**
     * Recomputed from the raw string on every access; nothing is cached.
     */
    val kind: NotificationKind? get() = NotificationKind.from(type)

    /** Trimmed comment text, or null when the comment is missing or blank. */
    val commentPreview: String?
        get() = comment?.body?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * A null kind also counts as about a person, since it is neither the milestone nor a platform
     * kind.
     */
    val isAboutAPerson: Boolean get() = kind != NotificationKind.MILESTONE && !isFromPlatform

    /** The takedown / dispute-decision kinds, which come from the platform
     * rather than from another user. */
    val isFromPlatform: Boolean
        get() = kind == NotificationKind.TAKEDOWN ||
                kind == NotificationKind.RESTORED ||
                kind == NotificationKind.DISPUTE_DECLINED

    /**
     * The trimmed body text for the platform kinds; null for every other
     * kind and when the body is missing or blank.
     */
    val noticeBody: String?
        get() = body?.trim()?.takeIf { it.isNotEmpty() && isFromPlatform }

    /**
     * The plain-language sentence describing this notification.
     */
    val sentence: String
        get() = when (kind) {
            // The person kinds give a phrase with no subject, while the milestone and platform
            // kinds below give whole sentences.
            NotificationKind.LIKE -> "liked your song"
            NotificationKind.FOLLOW -> "started following you"
            NotificationKind.COMMENT -> "commented on your song"
            NotificationKind.REPLY -> "replied to your comment"
            NotificationKind.COMMENT_LIKE -> "liked your comment"
            NotificationKind.RELEASE_LIVE -> "released the album you pre-saved"
            // Without a count, fall back to a plain statement.
            NotificationKind.MILESTONE -> milestonePlays?.let {
                "Your song passed ${formatMilestone(it)} plays"
            } ?: "Your song passed a milestone"
            // A missing or blank subject falls back to the generic sentence.
            NotificationKind.TAKEDOWN -> subject?.trim()?.takeIf { it.isNotEmpty() }
                ?.let { "“$it” was taken down" }
                ?: "One of your tracks was taken down"
            // Same trim and blank-subject fallback as the takedown sentence.
            NotificationKind.RESTORED -> subject?.trim()?.takeIf { it.isNotEmpty() }
                ?.let { "Good news about “$it”" }
                ?: "Good news about your takedown"
            NotificationKind.DISPUTE_DECLINED -> subject?.trim()?.takeIf { it.isNotEmpty() }
                ?.let { "Your dispute about “$it”" }
                ?: "Your dispute was looked at"
            // An unrecognised type string gives a null kind, so the row still renders with this
            // generic phrase instead of failing.
            null -> "did something"
        }
}
