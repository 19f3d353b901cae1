package com.torrador.app.comments

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaulted fields may be absent from the JSON; a missing id, songId, userId or body makes
 * decoding fail.
 */
@Serializable
data class SongComment(
    val id: String,
    @SerialName("song_id") val songId: String,
    @SerialName("user_id") val userId: String,
    val body: String,
    @SerialName("created_at") val createdAt: String? = null,
    // Position in the song where the comment was left, in milliseconds.
    @SerialName("position_ms") val positionMs: Int? = null,
    // null = top-level comment, non-null = reply to the comment with that id.
    @SerialName("parent_id") val parentId: String? = null,
    @SerialName("is_pinned") val isPinned: Boolean = false,
    // Nested profiles join; may be absent.
    @SerialName("profiles") val author: CommentAuthor? = null
) {
    /**
     * Only null marks a top-level comment; an empty parentId still counts as a reply.
     */
    val isReply: Boolean get() = parentId != null
}
