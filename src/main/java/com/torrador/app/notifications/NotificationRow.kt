package com.torrador.app.notifications

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Minimal notification row: its id, owner and type. */
@Serializable
internal data class NotificationRow(
    val id: String = "",
    @SerialName("user_id") val userId: String = "",
    val type: String = "",
)
