/*
 * Describes one track draft as a serializable value; every field has a default, so decoding
 * tolerates missing fields.
 */
package com.torrador.app.upload

import kotlinx.serialization.Serializable

/**
 * Absent optional fields stay null rather than failing decode.
 */
@Serializable
data class DraftTrackPayload(
    val title: String = "",
    val audioPath: String? = null,
    val fileName: String? = null,
    val durationMs: Int? = null,
    val featureArtistIds: List<String> = emptyList(),
    val isExplicit: Boolean = false,
    val existingSongId: String? = null,
)
