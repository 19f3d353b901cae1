package com.torrador.app.notifications

import kotlinx.serialization.Serializable

/**
 * The comment a notification refers to. `body` defaults to empty when the
 * payload leaves it out.
 */
@Serializable
data class NotificationComment(
    val id: String,
    val body: String = "",
)
