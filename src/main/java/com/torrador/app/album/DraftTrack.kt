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
) {
    /** Has an uploaded file and a non-blank title. */
    val isReady: Boolean
        get() = audioPath != null && titleDraft.isNotBlank()
}
