/*
 * Holds an artist profile editing screen's state in one StateFlow: a profile loaded per user, text
 * drafts, and image paths staged but not yet saved. Cropped images upload to storage right away,
 * but their paths stay pending until save writes them to the profile row, then deletes the images
 * they replaced. loadOnce must run first, because refresh, onImageCropped and save all return
 * early while no userId is set. onImageCropped and save also return early while the state reports
 * isBusy.
 */
package com.torrador.app.artist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.data.remote.ErrorMessages
import com.torrador.app.data.storage.ImageStorage
import com.torrador.app.ui.components.CropShape
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Loads and saves the signed-in creator's public artist profile, including
 * uploading an avatar and banner image.
 */
class ArtistViewModel(
    private val repository: ArtistRepository = ArtistRepository(),
    private val imageStorage: ImageStorage = ImageStorage("avatars")
) : ViewModel() {

    /**
     * Null until loadOnce. While it is null, every user action except the draft edits does
     * nothing.
     */
    private var userId: String? = null

    /**
     * Kept so each new load cancels the one still in flight, and a slower, older result cannot
     * overwrite newer state.
     */
    private var loadJob: Job? = null

    private val _uiState = MutableStateFlow(ArtistUiState())
    val uiState: StateFlow<ArtistUiState> = _uiState.asStateFlow()

    /** Loads the artist profile once per signed-in user. */
    fun loadOnce(userId: String) {
        // Asking again for the same user is a no-op. Switching users resets all state first, so
        // the previous user's profile and drafts never show while the new load runs.
        if (this.userId == userId) return
        if (this.userId != null) {
            _uiState.value = ArtistUiState()
        }
        this.userId = userId
        load(userId)
    }

    /**
     * Reloads the current user and replaces both text drafts with the stored values, discarding
     * unsaved edits.
     */
    fun refresh() {
        userId?.let { load(it) }
    }

    private fun load(userId: String) {
        // The loading flag is set and the old error is cleared before the request starts, so the
        // screen reflects the new attempt at once.
        _uiState.update {
            it.copy(isLoading = true, errorMessage = null)
        }
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            repository.getByUserId(userId)
                .onSuccess { profile ->
                    _uiState.update {
                        // A null profile means none exists yet. The drafts become empty strings,
                        // and a later save will take the create branch.
                        it.copy(
                            isLoading = false,
                            profile = profile,
                            artistNameDraft = profile?.artistName ?: "",
                            biographyDraft = profile?.biography ?: ""
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = ErrorMessages.friendly(error, "Could not load artist profile.")
                        )
                    }
                }
        }
    }

    /**
     * No validation happens here; trimming and the required-name check happen only in save.
     */
    fun onArtistNameChange(value: String) =
        _uiState.update { it.copy(artistNameDraft = value) }

    fun onBiographyChange(value: String) =
        _uiState.update { it.copy(biographyDraft = value) }

    /** Uploads a freshly cropped avatar or banner image and stages its storage path. */
    fun onImageCropped(target: ImageTarget, bytes: ByteArray) {
        val userId = this.userId ?: return
        val state = _uiState.value
        if (state.isBusy) return
        // The slot being uploaded is recorded before the coroutine starts, so the UI can show
        // progress on the right image.
        _uiState.update { it.copy(errorMessage = null, savedMessage = null, uploadingTarget = target) }
        viewModelScope.launch {
            // The path being replaced, so we can remove it from storage once the new upload
            // succeeds — otherwise every re-crop would orphan the previous image.
            val previousPendingPath = when (target) {
                // Read inside the coroutine, so this is the path staged when the upload begins.
                ImageTarget.AVATAR -> _uiState.value.pendingAvatarPath
                ImageTarget.BANNER -> _uiState.value.pendingBannerPath
            }
            imageStorage.uploadImage(userId, bytes, "image/jpeg")
                .onSuccess { path ->
                    // Clean up a just-staged image that was never saved.
                    if (previousPendingPath != null) imageStorage.deleteImage(previousPendingPath)
                    // Only the pending slot changes; the saved profile row still points at its old
                    // image until save. For example, cropping the avatar twice stages path A, then
                    // uploads B, deletes A and stages B.
                    _uiState.update {
                        when (target) {
                            ImageTarget.AVATAR -> it.copy(
                                uploadingTarget = null,
                                pendingAvatarPath = path,
                                savedMessage = "Picture ready. Save to apply it."
                            )
                            ImageTarget.BANNER -> it.copy(
                                uploadingTarget = null,
                                pendingBannerPath = path,
                                savedMessage = "Banner ready. Save to apply it."
                            )
                        }
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        // On failure, any earlier pending path stays staged and nothing is
                        // deleted.
                        it.copy(
                            uploadingTarget = null,
                            errorMessage = ErrorMessages.friendly(error, "Upload failed.")
                        )
                    }
                }
        }
    }

    /** Creates the profile if absent, otherwise updates it with the latest staged values. */
    fun save() {
        val userId = this.userId ?: return
        val state = _uiState.value
        if (state.isBusy) return
        // A name of only spaces trims to empty and is rejected before any request is made.
        val name = state.artistNameDraft.trim()
        if (name.isEmpty()) {
            _uiState.update { it.copy(errorMessage = "Artist name is required.") }
            return
        }
        // A blank biography is sent as null rather than as an empty string.
        val biography = state.biographyDraft.trim().ifBlank { null }
        // These come from the snapshot taken above, so edits made after save is pressed do not
        // change what is sent.
        val avatarPath = state.avatarPath
        val bannerPath = state.bannerPath
        // Paths being replaced — removed from storage once the save succeeds.
        val previousAvatarPath = state.profile?.avatarPath
        val previousBannerPath = state.profile?.bannerPath

        _uiState.update { it.copy(isSaving = true, errorMessage = null, savedMessage = null) }
        viewModelScope.launch {
            // The snapshot's profile decides the branch: null creates a row keyed by userId;
            // otherwise the existing row is updated by its id.
            val result = if (state.profile == null) {
                repository.create(
                    userId = userId,
                    artistName = name,
                    biography = biography,
                    avatarPath = avatarPath,
                    bannerPath = bannerPath
                )
            } else {
                repository.update(
                    artistId = state.profile.id,
                    artistName = name,
                    biography = biography,
                    avatarPath = avatarPath,
                    bannerPath = bannerPath
                )
            }
            result
                .onSuccess { profile ->
                    // Delete the old images now that the profile row points at the new ones.
                    if (previousAvatarPath != null && previousAvatarPath != profile.avatarPath) {
                        // An old image is deleted only when the saved row no longer references it.
                        // Saving a text-only change keeps the same path, so nothing is deleted.
                        imageStorage.deleteImage(previousAvatarPath)
                    }
                    if (previousBannerPath != null && previousBannerPath != profile.bannerPath) {
                        imageStorage.deleteImage(previousBannerPath)
                    }
                    // The pending paths are cleared because the saved row now holds them. The
                    // drafts are reset to the stored, normalized values, such as a null biography
                    // shown as an empty string.
                    _uiState.update {
                        it.copy(
                            isSaving = false,
                            profile = profile,
                            artistNameDraft = profile.artistName,
                            biographyDraft = profile.biography ?: "",
                            pendingAvatarPath = null,
                            pendingBannerPath = null,
                            savedMessage = "Artist profile saved."
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        // Drafts and pending paths are left intact, so the user can retry the save
                        // without re-uploading.
                        it.copy(
                            isSaving = false,
                            errorMessage = ErrorMessages.friendly(error, "Could not save artist profile.")
                        )
                    }
                }
        }
    }

    /**
     * Turns a stored image path into a URL that can be displayed.
     */
    fun publicUrl(path: String): String = imageStorage.publicUrl(path)

    /** The crop shape matching the image slot currently being edited. */
    fun cropShapeFor(target: ImageTarget): CropShape = when (target) {
        // Each image slot maps to exactly one crop shape.
        ImageTarget.AVATAR -> CropShape.AVATAR
        ImageTarget.BANNER -> CropShape.BANNER
    }
}
