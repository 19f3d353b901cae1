/*
 * A serializable row that links a user to one artist at an ordered position.
 */
package com.torrador.app.profile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only position has no default, so decoding fails when it is absent.
 */
@Serializable
internal data class FavouriteArtistRow(
    @SerialName("user_id") val userId: String = "",
    @SerialName("artist_id") val artistId: String = "",
    val position: Int,
)
