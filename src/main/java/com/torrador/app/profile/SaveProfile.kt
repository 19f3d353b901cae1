package com.torrador.app.profile

import com.torrador.app.data.remote.ErrorMessages
import com.torrador.app.ui.components.ArtistRole
import kotlinx.coroutines.flow.update

/**
 * Saves the edited profile. If the name changes we first check it's free,
 * then write. On success we delete the old photo files the save replaced
 * and refresh the state from the saved profile.
 */
internal suspend fun ProfileViewModel.saveProfile(
        newName: String,
        state: ProfileUiState,
        userId: String,
        newBio: String,
        includeBio: Boolean,
        previousAvatar: String?,
        previousBanner: String?
    ) {
        // A change only in letter case skips the availability check; a null current profile always
        // counts as changing.
        val changingName = !newName.equals(state.profile?.username, ignoreCase = true)
        if (changingName && !repository.isUsernameAvailable(newName)) {
            // isSaving is reset to false on every exit path.
            _uiState.update {
                it.copy(isSaving = false, errorMessage = "\"$newName\" is taken. Try another name.")
            }
            return
        }
        // Send the current photo paths together with whether each one has a
        // pending replacement.
        val result = repository.updateUsername(
            userId = userId,
            name = newName,
            bio = newBio,
            includeBio = includeBio,
            originalAvatarPath = state.avatarPath,
            dropAvatarPhoto = state.pendingAvatarPath != null,
            originalBannerPath = state.bannerPath,
            dropBannerPhoto = state.pendingBannerPath != null,
            socialLinks = state.socialLinksDraft,
            includeSocialLinks = includeBio,
            artistRole = state.artistRoleDraft.value,
            accountType = state.accountTypeDraft.wire
        )
        // Returning here skips the file deletions, so the old photos stay on disk and the pending
        // paths stay set.
        val saved = result.getOrElse { error ->
            // A "duplicate key" error means the username is already in use.
            val message = error.message.orEmpty()
            val friendly = if (message.contains("duplicate key", ignoreCase = true)) {
                "That username is already taken."
            } else {
                ErrorMessages.friendly(error, "Could not save your profile.")
            }
            _uiState.update { it.copy(isSaving = false, errorMessage = friendly) }
            return
        }
        // Delete the stored photo files the save replaced.
        if (previousAvatar != null && previousAvatar != saved?.avatarPath) {
            // A path the saved profile still uses is kept; a null save result deletes any previous
            // path.
            avatarStorage.deleteImage(previousAvatar)
        }
        if (previousBanner != null && previousBanner != saved?.bannerPath) {
            avatarStorage.deleteImage(previousBanner)
        }
        // A null save result falls back to the current profile and draft name, but bio and social
        // links reset to empty.
        _uiState.update { current ->
            current.copy(
                profile = saved ?: current.profile,
                isSaving = false,
                username = saved?.username ?: current.usernameDraft,
                artistRole = ArtistRole.from((saved ?: current.profile)?.artistRole),
                accountType = AccountType.from((saved ?: current.profile)?.accountType),
                bio = saved?.bio ?: "",
                pendingAvatarPath = null,
                pendingBannerPath = null,
                socialLinks = saved?.socialLinks ?: SocialLinks(),
                statusMessage = "Saved."
            )
        }
    }
