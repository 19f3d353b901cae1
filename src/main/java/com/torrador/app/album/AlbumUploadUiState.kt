package com.torrador.app.album

/**
 * UI state of an album or EP release while it is being built and published.
 */
data class AlbumUploadUiState(
    /** "album" or "ep" — what the artist is putting out. */
    val releaseKind: String = "album",

    val titleDraft: String = "",
    /** Local file path for the release cover. */
    val pendingCoverPath: String? = null,
    val isUploadingCover: Boolean = false,
    val genreDraft: String? = null,

    val tracks: List<DraftTrack> = emptyList(),

    val releaseAt: String? = null,
    val alsoOn: Map<String, String> = emptyMap(),
    val isExplicitDraft: Boolean = false,
    val isAiDraft: Boolean = false,
    /** Whether track titles are hidden. */
    val hideTrackNames: Boolean = false,

    val isPublishing: Boolean = false,
    val published: Album? = null,
    val errorMessage: String? = null,

    /** The id of the release being built, once it has one. */
    val draftId: String? = null,
    /** True while a "save without publishing" is in flight. */
    val isSavingDraft: Boolean = false,
    /** The release was just saved as a draft. */
    val draftSaved: Boolean = false,
) {
    /** Display label for the release kind. */
    val label: String get() = releaseKindLabel(releaseKind)

    /** Tracks an EP may hold at most; null = unlimited (albums). */
    val maxTracks: Int? get() = if (releaseKind == "ep") 6 else null

    /**
     * Both albums and EPs need at least two ready tracks.
     */
    val minTracks: Int get() = 2

    /** True when at least one track is marked explicit. */
    val anyTrackExplicit: Boolean get() = tracks.any { it.isExplicit }

    /**
     * Only ready tracks count toward publishing, so uploading or failed tracks are excluded.
     */
    val readyTrackCount: Int get() = tracks.count { it.isReady }
    /**
     * Any single track upload in flight blocks publishing and draft saving.
     */
    val isBusy: Boolean get() = isUploadingCover || isPublishing || tracks.any { it.isUploading }
    /**
     * Counts all tracks, ready or not, unlike the publish gate; albums never hit a limit.
     */
    val isAtTrackLimit: Boolean get() = maxTracks?.let { tracks.size >= it } ?: false

    /** Title + cover + genre — the non-track part of the gate. */
    val hasDetails: Boolean
        get() = titleDraft.isNotBlank() && !genreDraft.isNullOrBlank() && pendingCoverPath != null

    /** Enough ready tracks, and not past an EP's cap. */
    val hasEnoughTracks: Boolean
        get() = readyTrackCount >= minTracks && (maxTracks == null || readyTrackCount <= maxTracks!!)

    /**
     * Once published, this stays false for the rest of the state's life.
     */
    val canPublish: Boolean get() = !isBusy && published == null && hasDetails && hasEnoughTracks

    /** The first thing still missing, or null once publishable. */
    val missingStep: String?
        get() = when {
            // Checked in gate order. Null here does not imply canPublish, because busy and
            // published are not checked.
            titleDraft.isBlank() -> "Give the ${label.lowercase()} a title."
            genreDraft.isNullOrBlank() -> "Pick a genre."
            pendingCoverPath == null -> "Add cover art."
            readyTrackCount < minTracks -> "Add at least $minTracks tracks."
            // Example: an EP with 7 ready tracks gets this message.
            maxTracks?.let { readyTrackCount > it } == true -> "An EP holds at most $maxTracks tracks."
            else -> null
        }

    /**
     * Whether "save draft" makes sense — there's something to bank but nothing
     * live yet (no publish in flight, not already published).
     */
    val canSaveDraft: Boolean
        get() = !isBusy && !isSavingDraft && published == null &&
            (titleDraft.isNotBlank() || pendingCoverPath != null || tracks.isNotEmpty())
}
