/*
 * Carries the fields written for one lyrics record, under LyricsRow's snake_case keys plus
 * updated_by.
 */
package com.torrador.app.lyrics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so callers must supply every field, including updatedAt.
 */
@Serializable
internal data class LyricsUpsert(
    @SerialName("song_id") val songId: String,
    val content: String,
    @SerialName("line_times") val lineTimes: List<Int>?,
    @SerialName("updated_by") val updatedBy: String?,
    @SerialName("updated_at") val updatedAt: String,
)
