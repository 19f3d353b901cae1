/*
 * Song reference for notifications; only id is required, while title and artwork_path have
 * defaults.
 */
package com.torrador.app.notifications

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NotificationSong(
    val id: String,
    val title: String = "",
    @SerialName("artwork_path") val artworkPath: String? = null,
)
