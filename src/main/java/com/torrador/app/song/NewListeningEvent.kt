/*
 * Carries a user ID, song ID and client play ID, serialized under snake_case keys.
 */
package com.torrador.app.song

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NewListeningEvent(
    @SerialName("user_id") val userId: String,
    @SerialName("song_id") val songId: String,
    @SerialName("client_play_id") val clientPlayId: String,
)
