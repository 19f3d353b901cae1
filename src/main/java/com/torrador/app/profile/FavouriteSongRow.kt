/*
 * A serializable row that links a user to one song at an ordered position.
 */
package com.torrador.app.profile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding needs only position, since the other two fields have defaults.
 */
@Serializable
internal data class FavouriteSongRow(
    @SerialName("user_id") val userId: String = "",
    @SerialName("song_id") val songId: String = "",
    val position: Int,
)
