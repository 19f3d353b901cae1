/*
 * Holds a new upload's fields for JSON through kotlinx.serialization, with artistId, trackCount
 * and coverPath under snake_case keys.
 */
package com.torrador.app.upload

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * title, coverPath and payload may be null; payload holds any JSON object.
 */
@Serializable
data class NewUploadDraft(
    @SerialName("artist_id") val artistId: String,
    val kind: String,
    val title: String?,
    @SerialName("track_count") val trackCount: Int,
    @SerialName("cover_path") val coverPath: String?,
    val payload: JsonObject?,
)
