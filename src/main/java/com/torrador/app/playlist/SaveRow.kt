/*
 * Serializable row pairing a user id with a playlist id under snake_case keys; both keys may be
 * absent when decoding because each field has a default.
 */
package com.torrador.app.playlist

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class SaveRow(
    @SerialName("user_id") val userId: String = "",
    @SerialName("playlist_id") val playlistId: String = "",
)
