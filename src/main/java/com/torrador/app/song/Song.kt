/*
 * Holds one song as an immutable record that kotlinx.serialization maps to and from snake_case
 * keys such as artist_id and duration_ms; only id, artistId, title and audioPath must be present,
 * and any other missing key falls back to null, zero or false.
 */
package com.torrador.app.song

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Duration, track number and the two dates stay null when unknown rather than zero, and the dates
 * are kept as raw strings, not parsed.
 */
@Serializable
data class Song(
    val id: String,
    @SerialName("artist_id") val artistId: String,
    val title: String,
    val description: String? = null,
    @SerialName("audio_path") val audioPath: String,
    @SerialName("artwork_path") val artworkPath: String? = null,
    @SerialName("duration_ms") val durationMs: Int? = null,
    @SerialName("album_id") val albumId: String? = null,
    @SerialName("track_number") val trackNumber: Int? = null,
    val genre: String? = null,
    @SerialName("play_count") val playCount: Long = 0,
    @SerialName("is_explicit") val isExplicit: Boolean = false,
    @SerialName("is_ai") val isAi: Boolean = false,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("release_at") val releaseAt: String? = null,
    @SerialName("awaiting_collab") val awaitingCollab: Boolean = false,
    @SerialName("has_lyrics") val hasLyrics: Boolean = false,
    @SerialName("has_synced_lyrics") val hasSyncedLyrics: Boolean = false,
)
