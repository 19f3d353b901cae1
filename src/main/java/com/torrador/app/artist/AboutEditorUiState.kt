package com.torrador.app.artist

/** Estado de la pantalla de edición del «Acerca de» del artista. */
data class AboutEditorUiState(
    val photoPath: String? = null,
    /** Foto de respaldo que se muestra cuando no se ha elegido ninguna. */
    val fallbackPhotoPath: String? = null,
    val locationDraft: String = "",
    val aboutDraft: String = "",
    val showCollaborators: Boolean = true,
    val showSocialLinks: Boolean = true,
    val showLocation: Boolean = true,
    val collaborators: List<Collaborator> = emptyList(),
    val isLoadingCollaborators: Boolean = true,
    val isUploadingPhoto: Boolean = false,
    val isSaving: Boolean = false,
    val isSaved: Boolean = false,
    val errorMessage: String? = null,
) {
    val isBusy: Boolean get() = isUploadingPhoto || isSaving
    /**
     * False while a photo upload or a save is in progress.
     */
    val canSave: Boolean get() = !isBusy

    /**
     * Goes negative once the draft passes MAX_ABOUT: 1,020 characters gives -20. Length counts
     * UTF-16 units, so some emoji count as two.
     */
    val aboutRemaining: Int get() = MAX_ABOUT - aboutDraft.length

    /** Path a mostrar: la elegida o, si no hay, la de respaldo. */
    val visiblePhotoPath: String? get() = photoPath ?: fallbackPhotoPath

    companion object {
        const val MAX_ABOUT = 1_000
        const val MAX_LOCATION = 80
    }
}
