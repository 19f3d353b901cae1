/*
 * Holds the draft state of a song edit screen. Derived properties compare the drafts against the
 * loaded song and the original tag and feature snapshots to decide whether anything changed or is
 * still in progress.
 */
package com.torrador.app.song

import com.torrador.app.album.Album

data class EditSongUiState(
    val song: Song? = null,
    val titleDraft: String = "",
    val descriptionDraft: String = "",
    val trackNumberDraft: String = "",
    val genreDraft: String? = null,   // null = no seleccionado
    val tagsDraft: List<String> = emptyList(),
    val originalTags: List<String> = emptyList(),
    /** Featured artists being edited. Original snapshot lets us diff the changes. */
    val featureDrafts: List<ArtistSummary> = emptyList(),
    val originalFeatureIds: List<String> = emptyList(),
    val featureStatus: Map<String, String> = emptyMap(),
    val featuresLoaded: Boolean = false,
    /** true si no se pudieron cargar las features. */
    val featuresFailed: Boolean = false,
    val isExplicitDraft: Boolean = false,
    val isAiDraft: Boolean = false,
    val albumId: String? = null,
    val albums: List<Album> = emptyList(),
    /** Pending artwork path; takes precedence over the song's artwork. */
    val pendingArtworkPath: String? = null,
    val isUploadingArtwork: Boolean = false,
    val isSaving: Boolean = false,
    val isDone: Boolean = false,
    val errorMessage: String? = null,
    val savedMessage: String? = null,
) {
    /**
     * A pending upload path takes precedence over the song's stored artwork.
     */
    val artworkPath: String? get() = pendingArtworkPath ?: song?.artworkPath
    val isBusy: Boolean get() = isSaving || isUploadingArtwork
    /**
     * Stays false until features load, so an empty draft list does not read as all features
     * removed. The list comparison is order-sensitive, so [a, b] becoming [b, a] counts as a
     * change.
     */
    val featuresChanged: Boolean
        get() = featuresLoaded && featureDrafts.map { it.id } != originalFeatureIds
    /** Colaboradores nuevos respecto a los originales. */
    val newFeatureIds: Set<String>
        get() = featureDrafts.map { it.id }.toSet() - originalFeatureIds.toSet()
    val hasChanges: Boolean
        get() {
            // With no loaded song there is nothing to compare against, so no changes are reported.
            val s = song ?: return false
            // Only the draft title is trimmed. A null description compares as "", so a "  " draft
            // equals it. Track numbers compare as text, so the draft "07" against 7 counts as a
            // change.
            return titleDraft.trim() != s.title ||
                descriptionDraft.trim() != (s.description ?: "").trim() ||
                genreDraft != s.genre ||
                tagsDraft != originalTags ||
                isExplicitDraft != s.isExplicit ||
                isAiDraft != s.isAi ||
                featuresChanged ||
                albumId != s.albumId ||
                trackNumberDraft != (s.trackNumber?.toString() ?: "") ||
                pendingArtworkPath != null
        }
}
