package com.torrador.app.comments

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Author embedded on every backend comment.
 */
@Serializable
data class CommentAuthor(
    val id: String,
    val username: String,
    /**
     * Backend-relative path of the uploaded avatar image, or null when the
     * author hasn't set one.
     */
    @SerialName("avatar_path") val avatarPath: String? = null,
)
