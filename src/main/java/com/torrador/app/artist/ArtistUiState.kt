/*
 * Holds the artist state: the loaded profile, text drafts, image paths not yet saved, and progress
 * and result messages.
 */
package com.torrador.app.artist

data class ArtistUiState(
    val profile: ArtistProfile? = null,
    val artistNameDraft: String = "",
    val biographyDraft: String = "",
    val pendingAvatarPath: String? = null,
    val pendingBannerPath: String? = null,
    val isLoading: Boolean = true,
    val isSaving: Boolean = false,
    val uploadingTarget: ImageTarget? = null,
    val errorMessage: String? = null,
    val savedMessage: String? = null,
) {
    val hasProfile: Boolean get() = profile != null
    /**
     * A pending path, once set, overrides the profile's saved path.
     */
    val avatarPath: String? get() = pendingAvatarPath ?: profile?.avatarPath
    val bannerPath: String? get() = pendingBannerPath ?: profile?.bannerPath
    /**
     * True while saving or during any image upload.
     */
    val isBusy: Boolean get() = isSaving || uploadingTarget != null
}
