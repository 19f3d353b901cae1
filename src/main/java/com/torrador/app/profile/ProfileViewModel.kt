/*
 * Holds the state of the profile screen and its edit form, and writes changes back through the
 * repositories. A single ProfileUiState flow carries both the stored profile and the drafts the
 * user edits; each handler swaps in a copied state with update. `loadOnce` must run first, because
 * every write reads `loadedUserId` and returns early while it is null. Images are uploaded and
 * staged as pending paths before any save. The save paths then write the profile and delete stored
 * files that the new profile no longer references. Results from background loads for a user who is
 * no longer current are dropped.
 */
package com.torrador.app.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.album.AlbumRepository
import com.torrador.app.backgrounds.BackgroundRepository
import com.torrador.app.data.remote.ErrorMessages
import com.torrador.app.data.storage.ImageStorage
import com.torrador.app.social.FollowRepository
import com.torrador.app.song.FeedRepository
import com.torrador.app.song.resolveSpotlight
import com.torrador.app.ui.components.ArtistRole
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Every collaborator has a default instance, so the view model can be built with no arguments.
 * Avatars and banners both go through the one `avatarStorage` bucket.
 */
class ProfileViewModel(
    private val repository: ProfileRepository = ProfileRepository(),
    private val followRepository: FollowRepository = FollowRepository(),
    private val feedRepository: FeedRepository = FeedRepository(),
    private val albumRepository: AlbumRepository = AlbumRepository(),
    private val avatarStorage: ImageStorage = ImageStorage("avatars"),
    private val verificationRepository: VerificationRepository = VerificationRepository(),
    private val backgroundRepository: BackgroundRepository = BackgroundRepository(),
) : ViewModel() {

    /**
     * The only writable copy of the screen state. Every handler replaces it through `update`, so
     * concurrent coroutines each apply their change to the latest value instead of overwriting one
     * another.
     */
    private val _uiState = MutableStateFlow(ProfileUiState())
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()

    /** Set once the onboarding picks are saved; cleared by [consumeJustOnboarded]. */
    private val _justOnboarded = MutableStateFlow(false)
    val justOnboarded: StateFlow<Boolean> = _justOnboarded.asStateFlow()
    fun consumeJustOnboarded() { _justOnboarded.value = false }

    /**
     * The user whose profile is shown. Writes return early while it is null. Background loads
     * compare against it so that results for a user who has since been replaced are discarded.
     */
    private var loadedUserId: String? = null
    /**
     * The coroutine of the latest `load`. It is kept so that a reload can cancel it, and so that
     * `ensureLoaded` can wait for it.
     */
    private var loadJob: Job? = null

    /** Load a user's profile; repeat calls for the same user do nothing. */
    fun loadOnce(userId: String) {
        if (loadedUserId == userId) return
        // Only a switch to another user resets the state. Cancelling the old load first stops its
        // result from landing in the fresh state.
        if (loadedUserId != null) {
            loadJob?.cancel()
            _uiState.value = ProfileUiState()
        }
        loadedUserId = userId
        load(userId)
        // The verification and background checks run in their own coroutines beside the profile
        // load, so neither waits on the other.
        loadVerification(userId)
        loadBackgroundPermission(userId)
    }

    /** Switch account type; listener is blocked until their catalog is empty. */
    fun onAccountTypeChange(type: AccountType) {
        // Example: with a count of 0 the draft becomes LISTENER. With a count of 3 the draft stays
        // as it was and only the error is shown.
        _uiState.update { state ->
            val ownReleases = state.ownReleaseCount
            // An unknown count is treated as having releases.
            val hasReleases = ownReleases != 0
            if (type == AccountType.LISTENER && hasReleases) {
                state.copy(
                    errorMessage =
                        "Take your releases down first, then you can switch to a listener account.",
                    savedMessage = null,
                )
            } else {
                state.copy(accountTypeDraft = type, errorMessage = null, savedMessage = null)
            }
        }
    }

    /** Feeds the listener-switch rule. */
    fun setOwnReleaseCount(count: Int) {
        // The same state is returned when the count is unchanged, so an equal count makes no new
        // copy.
        _uiState.update { state ->
            if (state.ownReleaseCount == count) state else state.copy(ownReleaseCount = count)
        }
    }

    /**
     * Only the AI/independent pair is set here. Any other role held in the draft is replaced by
     * INDEPENDENT when the flag is turned off.
     */
    fun onAiDeclarationChange(isAi: Boolean) {
        _uiState.update {
            it.copy(
                artistRoleDraft = if (isAi) ArtistRole.AI else ArtistRole.INDEPENDENT,
                errorMessage = null,
                savedMessage = null,
            )
        }
    }

    private fun loadBackgroundPermission(userId: String) {
        viewModelScope.launch {
            val allowed = backgroundRepository.canUse()
            // The guard drops the answer if `loadOnce` has moved to another user while `canUse`
            // was running.
            _uiState.update { if (loadedUserId == userId) it.copy(canUseBackgrounds = allowed) else it }
        }
    }

    private fun loadVerification(userId: String) {
        viewModelScope.launch {
            val request = verificationRepository.mine(userId).getOrNull()
            // A failed lookup becomes null through `getOrNull`, so an error leaves no verification
            // on screen instead of showing a message.
            _uiState.update { if (loadedUserId == userId) it.copy(verification = request) else it }
        }
    }

    fun applyForVerification(message: String) {
        val userId = loadedUserId ?: return
        // While an application is in flight, a second tap is ignored.
        if (_uiState.value.isApplyingForVerification) return
        _uiState.update { it.copy(isApplyingForVerification = true, errorMessage = null) }
        viewModelScope.launch {
            verificationRepository.apply(message).fold(
                onSuccess = {
                    val request = verificationRepository.mine(userId).getOrNull()
                    _uiState.update {
                        it.copy(isApplyingForVerification = false, verification = request)
                    }
                },
                onFailure = { error ->
                    _uiState.update {
                        it.copy(
                            isApplyingForVerification = false,
                            errorMessage = ErrorMessages.friendly(error, "Could not send that application."),
                        )
                    }
                },
            )
        }
    }

    fun refresh() {
        // Does nothing before `loadOnce` has set a user.
        loadedUserId?.let(::load)
    }

    /** Waits for the load under way; loads again first when an earlier load left no profile. */
    suspend fun ensureLoaded() {
        // A reload is started only when no profile is held and none is loading. Because `load`
        // sets `isLoading` and replaces `loadJob` synchronously, the join below then waits for
        // that new job.
        if (_uiState.value.profile == null && !_uiState.value.isLoading) refresh()
        loadJob?.join()
    }

    private fun load(userId: String) {
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        // Only the newest load may write its result. The older one is cancelled before the new job
        // is stored.
        loadJob?.cancel()
        loadJob =
            viewModelScope.launch {
                repository
                    .getProfileWithRetry(userId)
                    .onSuccess { profile ->
                        _uiState.update {
                            // Each draft is reset from the loaded profile. The username draft
                            // stays empty unless the user picked a custom name, so a default name
                            // is never offered as an edit.
                            it.copy(
                                profile = profile,
                                isLoading = false,
                                errorMessage = if (profile == null) "No profile row found for this account." else null,
                                usernameDraft = profile?.takeIf { p -> p.hasCustomUsername }?.username ?: "",
                                bioDraft = profile?.bio.orEmpty(),
                                artistRoleDraft = ArtistRole.from(profile?.artistRole),
                                accountTypeDraft = AccountType.from(profile?.accountType),
                                socialLinksDraft = profile?.socialLinks ?: SocialLinks(),
                            )
                        }
                    }.onFailure { throwable ->
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                errorMessage = ErrorMessages.friendly(throwable, "Could not load profile."),
                            )
                        }
                    }
                // A failed count is ignored, and the previous count is kept.
                followRepository.followingCount(userId).onSuccess { count ->
                    _uiState.update { it.copy(followingCount = count) }
                }
                // The spotlight is read from the state after the updates above. After a failed
                // load this is whatever profile was already held.
                loadSpotlight(_uiState.value.profile)
            }
    }

    private fun loadSpotlight(profile: Profile?) {
        val songId = profile?.spotlightSongId
        val albumId = profile?.spotlightAlbumId
        // With nothing pinned the spotlight is cleared at once and no lookup is started.
        if (songId == null && albumId == null) {
            _uiState.update { it.copy(spotlight = null) }
            return
        }
        viewModelScope.launch {
            // The lookup runs in its own coroutine, outside `loadJob`, so cancelling a load does
            // not cancel it.
            val spotlight = resolveSpotlight(songId, feedRepository, albumId, albumRepository)
            _uiState.update { it.copy(spotlight = spotlight) }
        }
    }

    /** The artist pins their own song or album. */
    fun setSpotlight(songId: String?, albumId: String?) {
        val userId = loadedUserId ?: return
        viewModelScope.launch {
            repository.setSpotlight(userId, songId, albumId).onSuccess { profile ->
                _uiState.update {
                    // A null profile in the result keeps the one already held. The spotlight is
                    // then resolved from the returned value.
                    it.copy(profile = profile ?: it.profile, savedMessage = "Artist pick updated.")
                }
                loadSpotlight(profile)
            }
        }
    }

    /** Load the visible follower count for an artist identity. */
    fun loadFollowers(artistId: String) {
        // The result goes into the single `followersCount` field, so the call that finishes last
        // sets the shown count.
        viewModelScope.launch {
            followRepository.followerCount(artistId).onSuccess { count ->
                _uiState.update { it.copy(followersCount = count) }
            }
        }
    }

    /**
     * Editing any draft clears the last error and saved message, so stale feedback never stays
     * beside new input.
     */
    fun onUsernameDraftChange(value: String) {
        _uiState.update { it.copy(usernameDraft = value, errorMessage = null, savedMessage = null) }
    }

    fun onBioDraftChange(value: String) {
        _uiState.update { it.copy(bioDraft = value, errorMessage = null, savedMessage = null) }
    }

    /**
     * Changes only this platform's handle through `withHandle`; the other links in the draft are
     * kept.
     */
    fun onSocialHandleChange(platform: SocialPlatform, value: String) {
        _uiState.update {
            it.copy(
                socialLinksDraft = it.socialLinksDraft.withHandle(platform, value),
                errorMessage = null,
                savedMessage = null,
            )
        }
    }

    /** Validates the link and its label before adding. */
    fun onAddCustomLink(label: String, url: String) {
        _uiState.update { state ->
            val cleanUrl = SocialLinks.normaliseUrl(url)
            // The label is trimmed and cut to 30 characters, so "  My Shop  " becomes "My Shop". A
            // label made only of spaces is rejected.
            val cleanLabel = label.trim().take(30)
            if (cleanUrl == null || cleanLabel.isEmpty()) {
                state.copy(errorMessage = "That link does not look like an address.")
            } else if (state.socialLinksDraft.custom.size >= 4) {
                state.copy(errorMessage = "You can add up to 4 extra links.")
            } else {
                state.copy(
                    errorMessage = null,
                    savedMessage = null,
                    socialLinksDraft =
                        state.socialLinksDraft.copy(
                            custom = state.socialLinksDraft.custom + CustomLink(cleanLabel, cleanUrl),
                        ),
                )
            }
        }
    }

    /**
     * An index that is out of range matches no element, so the list comes back unchanged.
     */
    fun onRemoveCustomLink(index: Int) {
        _uiState.update { state ->
            state.copy(
                socialLinksDraft =
                    state.socialLinksDraft.copy(
                        custom = state.socialLinksDraft.custom.filterIndexed { i, _ -> i != index },
                    ),
                savedMessage = null,
            )
        }
    }

    /** A crop arrives as JPEG bytes — upload to the slot it was cropped for. */
    fun onImageCropped(target: ProfileImage, bytes: ByteArray) {
        // Uploads need a user, and while the state is busy a second crop is ignored.
        loadedUserId ?: return
        if (_uiState.value.isBusy) return
        // `uploadingImage` is set before the coroutine starts, so the busy check above already
        // sees this upload on the next tap.
        _uiState.update { it.copy(uploadingImage = target, errorMessage = null, savedMessage = null) }
        viewModelScope.launch { upload(target, bytes, "image/jpeg") }
    }

    /** GIFs pass through uncropped (cropping would freeze them); banners stay static. */
    fun onGifPicked(target: ProfileImage, bytes: ByteArray) {
        loadedUserId ?: return
        if (_uiState.value.isBusy) return
        if (target == ProfileImage.BANNER) {
            _uiState.update {
                it.copy(
                    errorMessage = "Banners are still pictures. GIFs work for your profile picture.",
                )
            }
            return
        }
        // The limit is 8 × 1024 × 1024 = 8,388,608 bytes. The size in the message uses integer
        // division, so a file of 9,961,472 bytes is reported as "9 MB".
        if (bytes.size > 8 * 1024 * 1024) {
            _uiState.update {
                it.copy(
                    errorMessage =
                        "That GIF is ${bytes.size / (1024 * 1024)} MB. 8 MB is the limit -- try a shorter or smaller one.",
                )
            }
            return
        }
        _uiState.update { it.copy(uploadingImage = target, errorMessage = null, savedMessage = null) }
        viewModelScope.launch { upload(target, bytes, "image/gif") }
    }

    private suspend fun upload(target: ProfileImage, bytes: ByteArray, mimeType: String) {
        val userId = loadedUserId ?: return
        // The path staged for this slot is read before the upload. That way the file it replaces
        // can be deleted once the new one has stored.
        val staged =
            when (target) {
                ProfileImage.AVATAR -> _uiState.value.pendingAvatarPath
                ProfileImage.BANNER -> _uiState.value.pendingBannerPath
            }
        // `onFailure` and `onSuccess` are chained on the same result, so exactly one of the two
        // blocks runs.
        avatarStorage
            .uploadImage(userId, bytes, mimeType)
            .onFailure { throwable ->
                _uiState.update {
                    it.copy(
                        uploadingImage = null,
                        errorMessage = ErrorMessages.friendly(throwable, "Upload failed."),
                    )
                }
            }
            .onSuccess { path ->
                // Last upload this draft wins; only orphan what nothing references.
                staged?.let { avatarStorage.deleteImage(it) }
                _uiState.update {
                    when (target) {
                        ProfileImage.AVATAR ->
                            it.copy(
                                uploadingImage = null,
                                pendingAvatarPath = path,
                                savedMessage = "Picture ready. Save to apply it.",
                            )
                        ProfileImage.BANNER ->
                            it.copy(
                                uploadingImage = null,
                                pendingBannerPath = path,
                                savedMessage = "Banner ready. Save to apply it.",
                            )
                    }
                }
            }
    }

    /** Back out of an edit: revert the drafts and drop staged uploads. */
    fun discardEdits() {
        val state = _uiState.value
        if (state.isBusy) return
        // The staged paths are captured before the update clears them, since they are needed
        // afterwards to delete the files.
        val staged = listOfNotNull(state.pendingAvatarPath, state.pendingBannerPath)
        _uiState.update {
            // The drafts are rebuilt by the same rules as in `load`, so after a discard the form
            // matches a fresh load of the held profile.
            it.copy(
                usernameDraft = it.profile?.takeIf { p -> p.hasCustomUsername }?.username ?: "",
                bioDraft = it.profile?.bio.orEmpty(),
                artistRoleDraft = ArtistRole.from(it.profile?.artistRole),
                accountTypeDraft = AccountType.from(it.profile?.accountType),
                socialLinksDraft = it.profile?.socialLinks ?: SocialLinks(),
                errorMessage = null,
                savedMessage = null,
                pendingAvatarPath = null,
                pendingBannerPath = null,
            )
        }
        if (staged.isNotEmpty()) {
            // Deletion runs after the state is cleared, so the form no longer points at files that
            // are being removed.
            viewModelScope.launch { staged.forEach { avatarStorage.deleteImage(it) } }
        }
    }

    /** Saves the onboarding picks and account type, then reloads the profile. */
    fun saveTaste(genres: List<String>, accountType: AccountType) {
        val userId = loadedUserId ?: return
        // A save already in flight makes this call a no-op. `finishOnboarding` therefore clears
        // `isSaving` before it calls this.
        if (_uiState.value.isSaving) return
        _uiState.update { it.copy(isSaving = true, errorMessage = null) }
        viewModelScope.launch {
            repository.saveTaste(userId, genres, accountType.wire).onSuccess {
                _uiState.update { it.copy(isSaving = false) }
                // The flag is raised before the reload, so observers can react while the profile
                // is still loading.
                _justOnboarded.value = true
                load(userId)
            }.onFailure { throwable ->
                _uiState.update {
                    it.copy(
                        isSaving = false,
                        errorMessage =
                            ErrorMessages.friendly(throwable, "Could not save that. Try again."),
                    )
                }
            }
        }
    }

    /**
     * The onboarding finish: keep a picked photo (raw GIF or cropped
     * JPEG), then save the taste picks. With no staged photo only the
     * taste picks are saved.
     */
    fun finishOnboarding(genres: List<String>, accountType: AccountType) {
        val userId = loadedUserId ?: return
        val state = _uiState.value
        if (state.isBusy) return
        // With no staged avatar, the call hands straight over to `saveTaste` and skips the profile
        // write.
        val pending = state.pendingAvatarPath ?: return saveTaste(genres, accountType)
        val previousPath = state.profile?.avatarPath
        _uiState.update { it.copy(isSaving = true, errorMessage = null) }
        viewModelScope.launch {
            // The flags hold back bio, banner and social links, while the staged avatar is
            // written. The username falls back to the trimmed draft when no profile is held.
            repository
                .updateUsername(
                    userId = userId,
                    username = state.profile?.username ?: state.usernameDraft.trim(),
                    bio = state.profile?.bio,
                    updateBio = false,
                    avatarPath = pending,
                    updateAvatar = true,
                    bannerPath = state.bannerPath,
                    updateBanner = false,
                    socialLinks = state.socialLinksDraft,
                    updateSocialLinks = false,
                    artistRole = state.artistRoleDraft.value,
                    accountType = accountType.wire,
                )
                .onFailure { throwable ->
                    _uiState.update {
                        it.copy(
                            isSaving = false,
                            errorMessage =
                                ErrorMessages.friendly(
                                throwable,
                                "Could not save your photo. Try again, or skip it for now.",
                            ),
                        )
                    }
                }
                .onSuccess { profile ->
                    if (previousPath != null && previousPath != profile?.avatarPath) {
                        // The old avatar is deleted only when the returned profile no longer
                        // points at it.
                        avatarStorage.deleteImage(previousPath)
                    }
                    // `isSaving` must be false before `saveTaste` runs, because that call returns
                    // early while a save is marked in flight.
                    _uiState.update {
                        it.copy(profile = profile ?: it.profile, isSaving = false, pendingAvatarPath = null)
                    }
                    saveTaste(genres, accountType)
                }
        }
    }

    /** Flip what's public; reverts if the write fails. */
    fun setListeningVisibility(showsListening: Boolean? = null, showsRecentPlays: Boolean? = null) {
        val userId = loadedUserId ?: return
        // Nothing happens without a loaded profile, since there is no current value to flip or
        // restore.
        val current = _uiState.value.profile ?: return
        // Optimistic: the switch moves instantly, the write follows.
        _uiState.update {
            it.copy(
                profile = current.copy(
                    showsListening = showsListening ?: current.showsListening,
                    showsRecentPlays = showsRecentPlays ?: current.showsRecentPlays,
                ),
            )
        }
        viewModelScope.launch {
            repository.setListeningVisibility(userId, showsListening, showsRecentPlays)
                .onFailure { throwable ->
                    _uiState.update {
                        it.copy(
                            profile = current,
                            errorMessage = ErrorMessages.friendly(throwable, "Could not save that."),
                        )
                    }
                }
        }
    }

    /**
     * Also writes avatar, banner, role and account type, but leaves bio and social links out of
     * both the comparison and the write.
     */
    fun saveUsername() {
        save(includeBio = false)
    }

    fun saveProfile() {
        save(includeBio = true)
    }

    /**
     * Paths are stored on the profile and turned into URLs only when they are displayed.
     */
    fun avatarUrl(path: String): String = avatarStorage.publicUrl(path)

    private fun save(includeBio: Boolean) {
        val userId = loadedUserId ?: return
        val state = _uiState.value
        val username = state.usernameDraft.trim()
        // The bio is normalised before it is checked. Runs of three or more newlines shrink to one
        // blank line, only the first 8 lines are kept, and the result is trimmed. Example:
        // "a\n\n\n\nb" becomes "a\n\nb". Text of only spaces becomes null, which clears the bio.
        val bio =
            state.bioDraft
                .replace(Regex("\n{3,}"), "\n\n")
                .lines()
                .take(BIO_LINE_LIMIT)
                .joinToString("\n")
                .trim()
                .ifBlank { null }
        if (state.isSaving) return
        // The length is checked after trimming. "  ab  " has 2 characters and is rejected.
        if (username.length !in 3..30) {
            _uiState.update { it.copy(errorMessage = "Username must be 3-30 characters.") }
            return
        }
        // The 500-character limit applies after the line cap, so text beyond the eighth line never
        // counts.
        if (bio != null && bio.length > 500) {
            _uiState.update { it.copy(errorMessage = "Bio must be 500 characters or fewer.") }
            return
        }
        val profile = state.profile
        // A username that is still the default is never treated as unchanged, so confirming it is
        // always written. Bio and links are compared only when this save includes them.
        val unchanged =
            profile != null &&
                username == profile.username &&
                profile.hasCustomUsername &&
                (!includeBio || bio == profile.bio) &&
                (!includeBio ||
                    state.socialLinksDraft == (profile.socialLinks ?: SocialLinks()))
        // When nothing differs from the stored profile and no upload is staged, the call returns
        // without writing or showing a message.
        if (unchanged &&
            state.artistRoleDraft == ArtistRole.from(profile?.artistRole) &&
            state.accountTypeDraft == AccountType.from(profile?.accountType) &&
            state.pendingAvatarPath == null &&
            state.pendingBannerPath == null
        ) {
            return
        }
        // Post-save cleanup: what this draft would replace.
        val previousAvatarPath = profile?.avatarPath
        val previousBannerPath = profile?.bannerPath
        _uiState.update { it.copy(isSaving = true, errorMessage = null, savedMessage = null) }
        viewModelScope.launch {
            repository
                .updateUsername(
                    userId = userId,
                    username = username,
                    bio = bio,
                    updateBio = includeBio,
                    avatarPath = state.avatarPath,
                    updateAvatar = true,
                    bannerPath = state.bannerPath,
                    updateBanner = true,
                    socialLinks = state.socialLinksDraft,
                    updateSocialLinks = includeBio,
                    artistRole = state.artistRoleDraft.value,
                    accountType = state.accountTypeDraft.wire,
                ).onSuccess { profile ->
                    // Orphan cleanup only: nothing references the old paths
                    // anymore. Failures leave a harmless unreferenced file.
                    if (previousAvatarPath != null && previousAvatarPath != profile?.avatarPath) {
                        avatarStorage.deleteImage(previousAvatarPath)
                    }
                    if (previousBannerPath != null && previousBannerPath != profile?.bannerPath) {
                        avatarStorage.deleteImage(previousBannerPath)
                    }
                    // The pending paths are cleared only on success. After a failure the staged
                    // files stay in place for a retry.
                    _uiState.update {
                        it.copy(
                            profile = profile ?: it.profile,
                            isSaving = false,
                            savedMessage = "Profile saved.",
                            pendingAvatarPath = null,
                            pendingBannerPath = null,
                        )
                    }
                }.onFailure { throwable ->
                    _uiState.update {
                        it.copy(
                            isSaving = false,
                            errorMessage = ErrorMessages.friendly(throwable, "Could not load profile."),
                        )
                    }
                }
        }
    }

    private companion object {
        /**
         * The most lines a saved bio keeps, applied in `save`.
         */
        const val BIO_LINE_LIMIT = 8
    }
}
