package com.torrador.app.playlist

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Wire format for the save count of one playlist.
 */
@Serializable
internal data class SaveCountRow(
    @SerialName("playlist_id")
    val playlistId: String = "",
    val saves: Long = 0L
)
