/*
 * Describes a release draft, with its tracks, cover path and optional links, for kotlinx
 * serialization.
 */
package com.torrador.app.upload

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding tolerates missing keys, with the kind falling back to
 * album.
 */
@Serializable
data class ReleaseDraftPayload(
    val releaseKind: String = "album",
    val title: String = "",
    val description: String = "",
    val genre: String? = null,
    val isExplicit: Boolean = false,
    val isAi: Boolean = false,
    val coverPath: String? = null,
    val releaseAt: String? = null,
    val tracks: List<DraftTrackPayload> = emptyList(),
    val alsoOn: Map<String, String>? = null,
)
