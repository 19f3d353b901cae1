package com.torrador.app.messaging

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A message that shares a song into a conversation. `body` is the caption
 * and `song_id` identifies the shared song.
 */
@Serializable
data class NewSongMessage(
    @SerialName("conversation_id") val conversationId: String,
    @SerialName("sender_id") val senderId: String,
    val body: String,
    @SerialName("song_id") val songId: String,
    val kind: String,
)
