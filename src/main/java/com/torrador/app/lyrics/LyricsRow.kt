/*
 * Models one stored lyrics record decoded by kotlinx serialization from snake_case keys.
 */
package com.torrador.app.lyrics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing line_times or updated_at keys decode as null through their defaults.
 */
@Serializable
data class LyricsRow(
    @SerialName("song_id") val songId: String,
    val content: String,
    @SerialName("line_times") val lineTimes: List<Int>? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
)
