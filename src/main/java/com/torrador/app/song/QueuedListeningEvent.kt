package com.torrador.app.song

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Listening event kept in a queue. */
@Serializable
internal data class QueuedListeningEvent(
    @SerialName("user_id")       val userId:       String,
    @SerialName("song_id")       val songId:       String,
    @SerialName("listened_at")   val listenedAt:   String,
    @SerialName("client_play_id") val clientPlayId: String,
)
