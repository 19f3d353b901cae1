package com.torrador.app.artist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.data.remote.ErrorMessages
import com.torrador.app.data.storage.ImageStorage
import com.torrador.app.song.ArtistSummary
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Drives the About-details editor: the artist-page photo, location, and about text. */
class AboutEditorViewModel(
    private val repository: ArtistRepository = ArtistRepository(),
    private val photoStorage: ImageStorage = ImageStorage("avatars"),
) : ViewModel() {

    /**
     * Stays null until start runs; onPhotoCropped returns without uploading while it is null.
     */
    private var userId: String? = null
    private var artistId: String? = null
    /**
     * Path of the photo last persisted, set by start and after a successful save; onPhotoCropped
     * never deletes this path, only a newer unsaved upload.
     */
    private var savedPhotoPath: String? = null

    private val _uiState = MutableStateFlow(AboutEditorUiState())
    val uiState: StateFlow<AboutEditorUiState> = _uiState.asStateFlow()

    /**
     * Must be called before onPhotoCropped. It replaces the whole UI state, so earlier drafts,
     * errors and flags are discarded, and null location or about text becomes an empty draft.
     */
    fun start(userId: String, artist: ArtistSummary) {
        this.userId = userId
        this.artistId = artist.id
        this.savedPhotoPath = artist.aboutPhotoPath
        _uiState.value = AboutEditorUiState(
            photoPath = artist.aboutPhotoPath,
            fallbackPhotoPath = artist.avatarPath,
            locationDraft = artist.location.orEmpty(),
            aboutDraft = artist.aboutText.orEmpty(),
            showCollaborators = artist.showCollaborators,
            showSocialLinks = artist.showSocialLinks,
            showLocation = artist.showLocation,
        )
        // Load the artist's collaborations so they can be toggled off the public page.
        loadCollaborators(artist.id)
    }

    private fun loadCollaborators(artistId: String) {
        viewModelScope.launch {
            // A failed fetch is shown as an empty list rather than an error, and the loading flag
            // is cleared on both outcomes.
            val collaborators = repository.collaborators(artistId).getOrDefault(emptyList())
            _uiState.update { it.copy(collaborators = collaborators, isLoadingCollaborators = false) }
        }
    }

    /**
     * Input is cut rather than rejected: pasting 100 characters keeps the first 80. Clearing
     * errorMessage hides a stale save or upload error once the user edits.
     */
    fun onLocationChange(value: String) =
        _uiState.update { it.copy(locationDraft = value.take(80), errorMessage = null) }

    fun onAboutChange(value: String) =
        _uiState.update { it.copy(aboutDraft = value.take(1000), errorMessage = null) }

    /**
     * Unlike the text edits, the toggles leave any errorMessage in place.
     */
    fun onShowCollaboratorsChange(value: Boolean) =
        _uiState.update { it.copy(showCollaborators = value) }

    fun onShowSocialLinksChange(value: Boolean) =
        _uiState.update { it.copy(showSocialLinks = value) }

    fun onShowLocationChange(value: Boolean) =
        _uiState.update { it.copy(showLocation = value) }

    /** [bytes] is the cropped JPEG; once uploaded it replaces the current photo. */
    fun onPhotoCropped(bytes: ByteArray) {
        val owner = userId ?: return
        // A crop that arrives while the state reports busy is dropped, not queued.
        if (_uiState.value.isBusy) return
        _uiState.update { it.copy(isUploadingPhoto = true, errorMessage = null) }

        viewModelScope.launch {
            // Read after the busy flag is set; an unsaved earlier upload is deleted only once the
            // new upload succeeds, so a failed upload leaves the current photo in place.
            val previous = _uiState.value.photoPath
            // Example: saved photo A, then upload B, then upload C. When C succeeds, B is deleted
            // because it differs from savedPhotoPath, while A is kept because the user may still
            // leave without saving.
            photoStorage.uploadImage(owner, bytes, "image/jpeg")
                .onSuccess { path ->
                    if (previous != null && previous != savedPhotoPath) photoStorage.deleteImage(previous)
                    _uiState.update { it.copy(isUploadingPhoto = false, photoPath = path) }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isUploadingPhoto = false,
                            errorMessage = ErrorMessages.friendly(error, "Could not upload that photo."),
                        )
                    }
                }
        }
    }

    fun removePhoto() {
        if (_uiState.value.isBusy) return
        // Only the draft changes here. Nothing is removed from storage, and the artist record
        // keeps its photo until save sends the null path.
        _uiState.update { it.copy(photoPath = null) }
    }

    fun save() {
        // The snapshot is what gets sent, so edits made while the request runs are not included in
        // it.
        val state = _uiState.value
        if (!state.canSave) return
        _uiState.update { it.copy(isSaving = true, errorMessage = null) }

        viewModelScope.launch {
            // Drafts are trimmed and blank ones become null. For example, a location of "   " is
            // saved as no location.
            repository.updateAbout(
                aboutText = state.aboutDraft.trim().takeIf { it.isNotBlank() },
                aboutPhotoPath = state.photoPath,
                location = state.locationDraft.trim().takeIf { it.isNotBlank() },
                showCollaborators = state.showCollaborators,
                showSocialLinks = state.showSocialLinks,
                showLocation = state.showLocation,
            ).onSuccess {
                // This marks the saved path as persisted, so a later upload will not delete it
                // when it replaces the photo.
                savedPhotoPath = state.photoPath
                _uiState.update { it.copy(isSaving = false, isSaved = true) }
            }.onFailure { error ->
                _uiState.update {
                    it.copy(
                        isSaving = false,
                        errorMessage = ErrorMessages.friendly(error, "Could not save that."),
                    )
                }
            }
        }
    }

    /**
     * The storage turns a stored path into a URL the UI can load.
     */
    fun photoUrl(path: String): String = photoStorage.publicUrl(path)
}
