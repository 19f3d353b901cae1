/*
 * Holds one artist's play count and minutes; absent JSON fields decode to the defaults.
 */
package com.torrador.app.profile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TopArtistPlays(
    @SerialName("artist_id") val artistId: String = "",
    val plays: Long = 0,
    val minutes: Long = 0,
)
