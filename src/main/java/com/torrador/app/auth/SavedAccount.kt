package com.torrador.app.auth

import kotlinx.serialization.Serializable

/**
 * A saved signed-in account together with the refresh token kept for it.
 */
@Serializable
data class SavedAccount(
    val userId: String,
    val email: String? = null,
    val username: String? = null,
    val avatarPath: String? = null,
    val refreshToken: String,
    val lastUsedAt: Long = 0,
)
