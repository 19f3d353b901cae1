/*
 * Maps one serialized artist record, its name stored under the artist_name key.
 */
package com.torrador.app.ui.artist

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ArtistNameRow(
    val id: String,
    @SerialName("artist_name") val artistName: String,
)
