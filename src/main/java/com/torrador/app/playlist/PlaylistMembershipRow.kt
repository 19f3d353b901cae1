package com.torrador.app.playlist

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Lightweight row mapping a song to a playlist that contains it.
 *
 * @property playlistId  ID of the playlist.
 * @property songId      ID of the song.
 * @property addedBy     UID of the user who added the song, or `null` if unknown.
 */
@Serializable
internal data class PlaylistMembershipRow(
    @SerialName("playlist_id") val playlistId: String = "",
    @SerialName("song_id") val songId: String = "",
    @SerialName("added_by") val addedBy: String? = null
)
