package com.torrador.app.comments

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ─── Models ──────────────────────────────────────────────────────────────────

/** Reacción (like) sobre un comentario específico. */
@Serializable
data class CommentLikeRow(
    @SerialName("comment_id") val commentId: String = "",
    @SerialName("user_id")    val userId:    String = "",
)
