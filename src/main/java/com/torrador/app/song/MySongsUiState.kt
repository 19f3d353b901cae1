package com.torrador.app.song

/**
 * isLoading starts true, so the empty default song list reads as still loading rather than as no
 * songs.
 */
data class MySongsUiState(
    val songs: List<Song> = emptyList(),
    val isLoading: Boolean = true,
    val listErrorMessage: String? = null,

    // --- Draft ---
    val titleDraft: String = "",
    // Peso del archivo de audio seleccionado (bytes); null si no hay audio.
    val audioSizeBytes: Long? = null,
    val genreDraft: String? = null,
    val tagDrafts: List<String> = emptyList(),
    val featureDrafts: List<ArtistSummary> = emptyList(),
    val isExplicitDraft: Boolean = false,
    val isAiDraft: Boolean = false,
    val audioFileName: String? = null,
    val pendingAudioPath: String? = null,
    val pendingArtworkPath: String? = null,
    val durationMs: Int? = null,

    val isUploadingAudio: Boolean = false,
    val isUploadingArtwork: Boolean = false,
    val isSaving: Boolean = false,
    val formErrorMessage: String? = null,
    val formMessage: String? = null,

    // --- Borrador (SongDraft) ---
    val draftId: String? = null,
    val isSavingDraft: Boolean = false,
    val draftSaved: Boolean = false,
    // Publicada, en espera de que los colaboradores acepten.
    val publishedAwaitingCollab: Boolean = false,
    // Publicada sin esperar colaboradores.
    val justPublished: Boolean = false,
    val releaseAtDraft: String? = null,
    // Liberación programada devuelta al publicar.
    val publishedReleaseAt: String? = null,
    val alsoOnDraft: Map<String, String> = emptyMap(),
) {
    /**
     * True while either upload or the save runs; isSavingDraft is tracked separately and is not
     * counted here.
     */
    val isBusy: Boolean get() = isUploadingAudio || isUploadingArtwork || isSaving
    /**
     * Publishing needs an audio file, a non-blank title, a genre and artwork, with no upload or
     * save running; tags, features and duration are optional.
     */
    val canPublish: Boolean
        get() = pendingAudioPath != null && titleDraft.isNotBlank() && genreDraft != null && pendingArtworkPath != null && !isBusy
    // Borrador separado del publish: requiere al menos un campo o archivo
    // con qué identificarlo, y no aplica tras publicar.
    val canSaveDraft: Boolean
        get() = !isBusy && !isSavingDraft && !justPublished &&
            (titleDraft.isNotBlank() || pendingAudioPath != null || pendingArtworkPath != null)
}
