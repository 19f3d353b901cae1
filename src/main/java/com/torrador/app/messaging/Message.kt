package com.torrador.app.messaging

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A `messages` row: plain text, or a shared song, collab invite or playlist invite by [kind]. */
@Serializable
data class Message(
    val id: String,
    @SerialName("conversation_id") val conversationId: String,
    @SerialName("sender_id") val senderId: String,
    val body: String = "",
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("read_at") val readAt: String? = null,
    @SerialName("song_id") val songId: String? = null,
    @SerialName("playlist_id") val playlistId: String? = null,
    val kind: String = "text",
) {
    fun isSong(): Boolean = kind == "song"

    fun isCollabInvite(): Boolean = kind == "collab_invite"

    fun isPlaylistInvite(): Boolean = kind == "playlist_invite"
}
