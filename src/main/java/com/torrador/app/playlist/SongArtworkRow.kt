/*
 * Serializable row holding a required song id and an optional artwork_path, which may be absent or
 * null.
 */
package com.torrador.app.playlist

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class SongArtworkRow(
    val id: String,
    @SerialName("artwork_path") val artworkPath: String? = null,
)
