/*
 * Holds the fields of a song to be created as a kotlinx.serialization record, mapping several
 * camelCase properties to snake_case keys such as artist_id and audio_path.
 */
package com.torrador.app.song

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only artistId, title and audioPath lack defaults, so decoding fails when any of them is missing,
 * while every other absent key falls back to null or false.
 */
@Serializable
data class NewSong(
    @SerialName("artist_id") val artistId: String,
    val title: String,
    val description: String? = null,
    @SerialName("audio_path") val audioPath: String,
    @SerialName("artwork_path") val artworkPath: String? = null,
    @SerialName("duration_ms") val durationMs: Int? = null,
    val genre: String? = null,
    @SerialName("album_id") val albumId: String? = null,
    @SerialName("track_number") val trackNumber: Int? = null,
    @SerialName("is_explicit") val isExplicit: Boolean = false,
    @SerialName("is_ai") val isAi: Boolean = false,
    @SerialName("release_at") val releaseAt: String? = null,
    @SerialName("available_early") val availableEarly: Boolean = false,
)
