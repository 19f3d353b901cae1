/*
 * Internal serializable payload for a new playlist, with the owner and privacy flag under the
 * snake_case keys user_id and is_private.
 */
package com.torrador.app.playlist

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class NewPlaylist(
    @SerialName("user_id") val userId: String,
    val title: String,
    @SerialName("is_private") val isPrivate: Boolean,
)
