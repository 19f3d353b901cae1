/*
 * Serializable actor record; the JSON key avatar_path maps to avatarPath, which is null when the
 * payload leaves it out.
 */
package com.torrador.app.notifications

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NotificationActor(
    val id: String,
    val username: String,
    @SerialName("avatar_path") val avatarPath: String? = null,
)
