package com.torrador.app.social

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Alguien que bloqueaste. [userId] identifica al usuario bloqueado; [artistId] y el
 * perfil (name/username/avatarPath) son opcionales.
 */
@Serializable
data class BlockedAccount(
    @SerialName("user_id") val userId: String,
    @SerialName("artist_id") val artistId: String? = null,
    val name: String = "",
    val username: String? = null,
    @SerialName("avatar_path") val avatarPath: String? = null,
    @SerialName("blocked_at") val blockedAt: String? = null,
)
