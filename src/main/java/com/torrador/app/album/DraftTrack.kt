package com.torrador.app.album

import com.torrador.app.song.ArtistSummary
import java.util.UUID

/** One track of an album draft. */
data class DraftTrack(
    val localId: String = UUID.randomUUID().toString(),
    val titleDraft: String = "",
    val fileName: String? = null,
    val audioPath: String? = null,
    val durationMs: Int? = null,
    val features: List<ArtistSummary> = emptyList(),
    val isExplicit: Boolean = false,
    val availableEarly: Boolean = false,
    val isUploading: Boolean = false,
    /** The released single this track re-uses, or null for a freshly uploaded file. */
    val existingSongId: String? = null,
) {
    /** A re-used released single: its file belongs to the existing song. */
    val isReleasedSingle: Boolean
        get() = existingSongId != null


    /** Has an uploaded file and a non-blank title. */
    val isReady: Boolean
        get() = audioPath != null && titleDraft.isNotBlank()
}
