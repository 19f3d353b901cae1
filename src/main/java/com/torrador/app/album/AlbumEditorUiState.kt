/*
 * Holds the album editor's state and derives the cover to show, a busy flag and whether there are
 * unsaved changes.
 */
package com.torrador.app.album

data class AlbumEditorUiState(
    val editing: Album? = null,
    val albums: List<Album> = emptyList(),
    val saveCounts: Map<String, Long> = emptyMap(),
    val titleDraft: String = "",
    val descriptionDraft: String = "",
    val genreDraft: String? = null,
    val pendingCoverPath: String? = null,
    val isUploadingCover: Boolean = false,
    val isSaving: Boolean = false,
    val errorMessage: String? = null,
    val savedMessage: String? = null
) {
    /**
     * A picked but unsaved cover overrides the album's stored cover.
     */
    val coverPath: String? get() = pendingCoverPath ?: editing?.coverPath
    val isBusy: Boolean get() = isSaving || isUploadingCover
    val hasChanges: Boolean get() {
        // With no album being edited, nothing counts as changed.
        val curr = editing ?: return false
        // Drafts are trimmed, so a title draft " Rock " matches a stored "Rock", and a null
        // description equals a blank draft.
        return titleDraft.trim() != curr.title
            || descriptionDraft.trim() != (curr.description.orEmpty()).trim()
            || genreDraft != curr.genre
            || pendingCoverPath != null
    }
}
