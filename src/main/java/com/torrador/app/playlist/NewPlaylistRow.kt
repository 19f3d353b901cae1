/*
 * Maps a serialized row with snake_case keys to a playlist id and its track count.
 */
package com.torrador.app.playlist

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both fields have defaults, so decoding still succeeds when either key is missing.
 */
@Serializable
private data class NewPlaylistRow(
    @SerialName("playlist_id") val playlistId: String = "",
    @SerialName("track_count") val trackCount: Long = 0L
)
