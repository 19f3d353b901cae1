/*
 * Represents an upload draft deserialized from JSON with snake_case keys, plus computed display
 * strings for its kind, track count and title.
 */
package com.torrador.app.upload

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class UploadDraft(
    val id: String,
    @SerialName("artist_id") val artistId: String,
    val kind: String, // single | ep | album
    val title: String? = null,
    @SerialName("track_count") val trackCount: Int = 0,
    @SerialName("cover_path") val coverPath: String? = null,
    val payload: JsonObject,
    @SerialName("updated_at") val updatedAt: String? = null,
) {
    val isSingle get() = kind == "single"
    /**
     * Any kind other than "ep" or "album" is labelled "Single", even though isSingle is true only
     * for exactly "single".
     */
    val label get() = when (kind) { "ep" -> "EP"; "album" -> "Album"; else -> "Single" }
    /**
     * For example, an ep with trackCount 1 gives "EP · 1 track", and an album with 3 gives "Album
     * · 3 tracks".
     */
    val subtitle get() = if (isSingle) "Single" else "$label · $trackCount ${if (trackCount == 1) "track" else "tracks"}"
    /**
     * A null, empty or whitespace-only title falls back to "Untitled".
     */
    val displayTitle get() = title?.takeIf { it.isNotBlank() } ?: "Untitled"
}
