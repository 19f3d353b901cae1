/*
 * Pairs an album id with a user id, serialized under snake_case keys.
 */
package com.torrador.app.album

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class PresaveRow(
    @SerialName("album_id") val albumId: String = "",
    @SerialName("user_id") val userId: String = "",
)
