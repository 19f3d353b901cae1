/*
 * Holds an upload draft's text, flags, file paths, duration, artist ids, release time and extra
 * links as one kotlinx-serializable value.
 */
package com.torrador.app.upload

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding input that omits any key still succeeds, and the
 * nullable fields stay null until set.
 */
@Serializable
data class SingleDraftPayload(
    val title: String = "",
    val description: String = "",
    val genre: String? = null,
    val isExplicit: Boolean = false,
    val isAi: Boolean = false,
    val audioPath: String? = null,
    val audioFileName: String? = null,
    val artworkPath: String? = null,
    val durationMs: Int? = null,
    val featureArtistIds: List<String> = emptyList(),
    val releaseAt: String? = null,
    val alsoOn: Map<String, String>? = null
)
