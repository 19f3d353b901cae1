/*
 * Serializable description of an album to be created, mapping camelCase properties to snake_case
 * keys.
 */
package com.torrador.app.album

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only artistId and title are required; other fields fall back to null, "album" for releaseKind,
 * or false for the two flags.
 */
@Serializable
data class NewAlbum(
    @SerialName("artist_id") val artistId: String,
    val title: String,
    val description: String? = null,
    @SerialName("cover_path") val coverPath: String? = null,
    @SerialName("release_at") val releaseAt: String? = null,
    @SerialName("release_kind") val releaseKind: String = "album",
    @SerialName("is_explicit") val isExplicit: Boolean = false,
    val genre: String? = null,
    @SerialName("hide_track_names") val hideTrackNames: Boolean = false,
)
