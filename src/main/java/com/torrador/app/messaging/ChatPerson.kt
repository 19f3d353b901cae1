package com.torrador.app.messaging

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A conversation's other participant. */
@Serializable
data class ChatPerson(
    val id: String,
    val username: String,
    @SerialName("avatar_path") val avatarPath: String? = null,
    @SerialName("is_verified") val isVerified: Boolean = false
)
