package com.torrador.app.profile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A played song id and when it was listened to. */
@Serializable
internal data class RecentPlayRow(
    @SerialName("song_id") val songId: String = "",
    @SerialName("listened_at") val listenedAt: String? = null
)
