package com.torrador.app.playlist

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A song in a playlist: who put it in and when. */
@Serializable
internal data class PlaylistSongDetail(
    @SerialName("song_id") val songId: String = "",
    @SerialName("added_by") val addedBy: String? = null,
    @SerialName("added_at") val addedAt: String? = null
)
