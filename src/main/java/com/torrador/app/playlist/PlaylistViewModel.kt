package com.torrador.app.playlist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.data.remote.ErrorMessages
import com.torrador.app.data.storage.ImageStorage
import com.torrador.app.messaging.ChatPerson
import com.torrador.app.messaging.MessageRepository
import com.torrador.app.profile.ProfileRepository
import com.torrador.app.social.FollowListRepository
import com.torrador.app.song.FeedRepository
import com.torrador.app.song.SongWithArtist
import java.time.Instant
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Loads one playlist with its songs and lets its owner edit it: reorder the songs, change the
 * cover, rename or delete it, and invite collaborators.
 *
 * Suggestions are computed by [PlaylistSuggestionEngine] from this playlist's own songs, and a
 * song that was just added drops out of the list.
 */
class PlaylistViewModel(
    private val repository: PlaylistRepository = PlaylistRepository(),
    internal val feedRepository: FeedRepository = FeedRepository(),
    internal val profileRepository: ProfileRepository = ProfileRepository(),
    private val coverStorage: ImageStorage = ImageStorage("song-artwork"),
    private val avatarStorage: ImageStorage = ImageStorage("avatars"),
    private val messageRepository: MessageRepository = MessageRepository(),
    private val suggestionEngine: PlaylistSuggestionEngine = PlaylistSuggestionEngine(),
    internal val playlistSaves: PlaylistSaveRepository = PlaylistSaveRepository(),
    private val followList: FollowListRepository = FollowListRepository(),
) : ViewModel() {

    internal val _uiState = MutableStateFlow(PlaylistUiState())
    val uiState: StateFlow<PlaylistUiState> = _uiState.asStateFlow()

    /** The larger pool the current suggestions were drawn from, for [addSuggestion] to refill from. */
    private var suggestionPool: List<SongWithArtist> = emptyList()

    private var watchJob: Job? = null
    private var searchJob: Job? = null
    private var loadJob: Job? = null

    private companion object {
        /** Suggestions kept on screen. */
        const val SUGGESTIONS_SHOWN = 6

        const val MAX_SUGGESTIONS = 8

        /** Shortest invite query that triggers a search. */
        const val MIN_SEARCH = 2

        /** Debounce for the invite-picker search. */
        const val SEARCH_DEBOUNCE_MS = 250L
    }

    private var userId: String? = null
    internal var playlistId: String? = null

    /** Bind to a playlist and load it. Calling again with another id resets the state. */
    fun open(userId: String, playlistId: String) {
        this.userId = userId
        this.playlistId = playlistId
        // This replaces the whole state, so the previous playlist's songs, suggestions, drafts and
        // invite data are discarded.
        _uiState.value = PlaylistUiState(viewerId = userId)
        load()
        watchChanges(playlistId)
    }

    /** Retry the initial load. No-op before [open] runs. */
    fun retry() {
        val uid = userId ?: return
        val pid = playlistId ?: return
        // A retry reruns open(), which resets the state and restarts the track watch.
        open(uid, pid)
    }

    override fun onCleared() {
        watchJob?.cancel()
        searchJob?.cancel()
        super.onCleared()
    }

    private fun load() {
        val playlistId = playlistId ?: return
        val userId = userId
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val playlist = repository.byId(playlistId).getOrNull()
            // Owner details load alongside the rest of the playlist.
            if (playlist?.userId != null) {
                // These are child coroutines, so the owner fetches run concurrently with the song
                // load instead of delaying it.
                launch { loadProfile(playlist.userId) }
                launch { loadArtist(playlist.userId) }
            }
            // Collaborators are loaded only when the playlist exists, so a missing playlist leaves
            // collaboratorsLoaded unset.
            if (playlist != null) loadCollaborators()

            // Song ids come back in playlist order, so songs are re-sorted to match them. Ids
            // whose song is not returned are dropped. With ids [a, b, c] and a fetch returning c
            // and a, the list is [a, c]. Any failure yields an empty list.
            val songs = repository.songIds(playlistId)
                .getOrDefault(emptyList())
                .let { ids ->
                    if (ids.isEmpty()) emptyList()
                    else feedRepository.songsByIds(ids)
                        .getOrDefault(emptyList())
                        .associateBy { it.id }
                        .let { byId -> ids.mapNotNull { byId[it] } }
                }

            // A playlist with no owner id is never owned, and nobody owns it when no user is
            // bound. Only the owner gets suggestions and can add songs.
            val isOwner = playlist?.userId != null && playlist.userId == userId
            _uiState.update {
                it.copy(
                    playlist = playlist,
                    songs = songs,
                    isOwner = isOwner,
                    isLoading = false,
                    titleDraft = playlist?.title.orEmpty(),
                    isPrivateDraft = playlist?.isPrivate ?: false,
                    errorMessage = if (playlist == null) "This playlist is not available." else null,
                )
            }

            if (_uiState.value.canAddSongs) {
                // The taste profile seeds suggestions only when the playlist itself tells us
                // nothing yet — an empty mix has no artists or genres to recommend from.
                val changesDefaultThemes = songs.isEmpty() && userId != null
                // Favourite genres are fetched only for an empty playlist with a signed-in user.
                // Otherwise the engine works from the songs alone.
                val genres = if (changesDefaultThemes) {
                    profileRepository.getProfile(userId!!)
                        .getOrNull()?.favouriteGenres ?: emptyList()
                } else emptyList()

                val pool = suggestionEngine.suggestFor(
                    songs = songs,
                    listenerGenres = genres,
                )
                // The full pool is kept so that addSuggestion can refill the SUGGESTIONS_SHOWN
                // visible slots.
                suggestionPool = pool
                _uiState.update { it.copy(suggestions = pool.take(SUGGESTIONS_SHOWN)) }
            } else {
                // Non-owners get no suggestions, and addSuggestion refuses them.
                suggestionPool = emptyList()
                _uiState.update { it.copy(suggestions = emptyList()) }
            }

            // Save state and save count for the signed-in user.
            if (userId != null) {
                val saved = playlistSaves.savedPlaylistIds(userId).getOrDefault(emptyList())
                // Only this playlist's count is asked for. A missing entry or a failed call shows
                // 0, and a failed saved-list lookup shows it as not saved.
                val counts = playlistSaves.saveCounts(listOf(playlistId)).getOrDefault(emptyMap())
                _uiState.update {
                    it.copy(isSaved = playlistId in saved, saveCount = counts[playlistId] ?: 0L)
                }
            }

            // Resolve who added each song.
            if (playlist != null) loadAddedBy()
        }
    }

    /** Refreshes the collaborator list. */
    internal fun loadCollaborators() {
        val playlistId = playlistId ?: return
        val userId = userId
        viewModelScope.launch {
            // A failed fetch still marks collaborators as loaded, with an empty list.
            val collaborators = repository.collaborators(playlistId).getOrNull().orEmpty()
            _uiState.update {
                it.copy(
                    collaborators = collaborators,
                    collaboratorsLoaded = true,
                    myCollaboration = collaborators.firstOrNull { c -> c.userId == userId },
                )
            }
        }
    }

    /** Fetches the add-log and records which song IDs were contributed by the current user. */
    private fun loadAddedBy() {
        val playlistId = playlistId ?: return
        val userId = userId ?: return
        viewModelScope.launch {
            // On failure the previous additions and addedSongIds are kept.
            val map = repository.additions(playlistId).getOrNull() ?: return@launch
            _uiState.update {
                it.copy(
                    additions = map,
                    songsIAdded = map.keys.filter { songId -> map[songId]?.userId == userId }.toSet(),
                )
            }
        }
    }

    /**
     * Follows remote changes to this playlist's tracks. Scoped to the view model, so it is
     * cancelled along with it.
     */
    private fun watchChanges(playlistId: String) {
        // The previous watch is cancelled so reopening never leaves two collectors reloading
        // songs.
        watchJob?.cancel()
        watchJob = viewModelScope.launch {
            // The collaborators have their own feed, in a child coroutine so that it ends with
            // this watch (each collect suspends until its flow ends).
            launch { collectCollaboratorChanges(playlistId) }
            repository.watchTracks(playlistId).collect {
                // Every emission reloads the songs and then refreshes who added them.
                reloadSongs()
            }
        }
    }

    /** Reloads only the songs — used when the track list changes remotely. */
    internal fun reloadSongs() {
        val playlistId = playlistId ?: return
        viewModelScope.launch {
            // A failed id fetch keeps the songs already shown, unlike load(), which falls back to
            // an empty list.
            val ids = repository.songIds(playlistId).getOrNull() ?: return@launch
            val songs = if (ids.isEmpty()) emptyList()
                        else feedRepository.songsByIds(ids)
                            .getOrDefault(emptyList())
                            .associateBy { it.id }
                            .let { byId -> ids.mapNotNull { byId[it] } }
            _uiState.update { it.copy(songs = songs) }
            loadAddedBy()
        }
    }

    /**
     * Opens the invite picker with a fresh selection and offers the people the user follows
     * before anything is typed.
     */
    fun startInviting() {
        _uiState.update {
            it.copy(isInviting = true, selectedInvitees = emptySet(), inviteQuery = "",
                inviteResults = emptyList(), pickedPeople = emptyList(), errorMessage = null)
        }
        loadInviteSuggestions()
    }

    private fun loadInviteSuggestions() {
        val uid = userId ?: return
        // Suggestions are fetched once per open(); open() resets them to empty.
        if (_uiState.value.inviteSuggestions.isNotEmpty()) return
        viewModelScope.launch {
            val following = followList.following(uid).getOrNull() ?: emptyList()
            val already = _uiState.value.collaborators.map { it.userId }.toSet()
            // This excludes the user, anyone already collaborating and repeated ids, then keeps at
            // most 8.
            val people = following
                .asSequence()
                .filter { it.userId != uid && it.userId !in already }
                .distinctBy { it.userId }
                .take(MAX_SUGGESTIONS)
                .map { ChatPerson(it.userId, it.name, it.avatarPath) }
                .toList()
            _uiState.update { it.copy(inviteSuggestions = people) }
        }
    }

    fun cancelInviting() {
        // The selection is kept here. startInviting clears it on the next open.
        _uiState.update { it.copy(isInviting = false) }
    }

    /** People to invite as collaborators, searched as the query is typed (debounced). */
    fun onInviteQueryChange(value: String) {
        // The query is stored before the user check, so the field still echoes input when no user
        // is bound.
        _uiState.update { it.copy(inviteQuery = value) }
        val uid = userId ?: return
        // Each keystroke cancels the previous job, often during its delay, so only a query left
        // unchanged for SEARCH_DEBOUNCE_MS reaches the server.
        searchJob?.cancel()
        val term = value.trim()
        // Length is counted after trimming, so " a " counts as one character and clears the
        // results without searching.
        if (term.length < MIN_SEARCH) {
            _uiState.update { it.copy(inviteResults = emptyList(), isSearchingPeople = false) }
            return
        }
        _uiState.update { it.copy(isSearchingPeople = true) }
        searchJob = viewModelScope.launch {
            delay(SEARCH_DEBOUNCE_MS)
            val result = messageRepository.searchPeople(term, uid)
            result.fold(
                onSuccess = { people ->
                    // Anyone already on the team is not offered again.
                    val already = _uiState.value.collaborators.map { it.userId }.toSet()
                    _uiState.update {
                        it.copy(
                            inviteResults = people.filter { person -> person.id !in already },
                            isSearchingPeople = false,
                        )
                    }
                },
                onFailure = { _uiState.update { it.copy(isSearchingPeople = false) } },
            )
        }
    }

    /**
     * Tick or untick one person. A picked person is cached in [pickedPeople] because the next
     * search replaces [inviteResults].
     */
    fun toggleInvitee(userId: String) {
        _uiState.update { state ->
            if (userId in state.selectedInvitees) {
                state.copy(
                    selectedInvitees = state.selectedInvitees - userId,
                    pickedPeople = state.pickedPeople.filterNot { it.id == userId },
                )
            } else {
                // Results are searched before suggestions. If the person is in neither, the id is
                // still selected but no person is cached for it.
                val person = (state.inviteResults + state.inviteSuggestions)
                    .firstOrNull { it.id == userId }
                state.copy(
                    selectedInvitees = state.selectedInvitees + userId,
                    pickedPeople = if (person == null) state.pickedPeople
                                   else state.pickedPeople + person,
                )
            }
        }
    }

    /** Invites the given people. A failure is surfaced as an error message. */
    fun invite(userIds: List<String>) {
        val playlistId = playlistId ?: return
        // An empty selection just closes the picker, with no server call.
        if (userIds.isEmpty()) {
            _uiState.update { it.copy(isInviting = false) }
            return
        }
        _uiState.update { it.copy(isSendingInvites = true, errorMessage = null) }
        viewModelScope.launch {
            val error = repository.invite(playlistId, userIds).exceptionOrNull()
            if (error == null) {
                _uiState.update { it.copy(isSendingInvites = false, isInviting = false) }
                // Reload so newly-invited collaborators appear immediately.
                loadCollaborators()
            } else {
                _uiState.update {
                    it.copy(
                        isSendingInvites = false,
                        errorMessage = ErrorMessages.friendly(error, "Could not send that invitation."),
                    )
                }
            }
        }
    }

    fun removeCollaborator(collaboratorUserId: String) {
        val playlistId = playlistId ?: return
        // Drop the row immediately instead of waiting for the server round-trip to return,
        // so the owner gets instant feedback. If the server call fails we reload.
        _uiState.update { state ->
            state.copy(
                collaborators = state.collaborators.filter { it.userId != collaboratorUserId },
                // A removed collaborator loses their own collaboration entry too.
                myCollaboration = state.myCollaboration?.takeIf { it.userId != collaboratorUserId },
            )
        }
        viewModelScope.launch {
            val error = repository.removeCollaborator(playlistId, collaboratorUserId).exceptionOrNull()
            if (error != null) {
                // The row was removed optimistically, so reloading restores the server's list.
                loadCollaborators()
            }
        }
    }

    /** Removes a song optimistically; reloads the playlist if the server call fails. */
    fun removeSong(song: SongWithArtist) {
        val playlistId = playlistId ?: return
        // Every entry with this id is removed, not just the first.
        _uiState.update { it.copy(songs = it.songs.filterNot { s -> s.id == song.id }) }
        viewModelScope.launch {
            repository.remove(playlistId, song.id)
                .onFailure { load() }
        }
    }

    fun addSuggestion(song: SongWithArtist) {
        val playlistId = playlistId ?: return
        if (!_uiState.value.canAddSongs) return
        // Refill from the suggestion pool (the larger list computed at load time) so removing
        // one suggestion promotes the next candidate instead of leaving a gap.
        val updatedPool = suggestionPool.filterNot { it.id == song.id }
        val currentShown = _uiState.value.suggestions.filterNot { it.id == song.id }
        val next = updatedPool.firstOrNull { candidate -> currentShown.none { it.id == candidate.id } }
        suggestionPool = updatedPool

        _uiState.update {
            it.copy(
                songs = it.songs + song,
                suggestions = currentShown + listOfNotNull(next),
                // Record the addition immediately rather than waiting for loadAddedBy().
                additions = userId?.let { uid -> it.additions + (song.id to PlaylistAddition(uid, Instant.now().toString())) } ?: it.additions,
            )
        }
        viewModelScope.launch {
            repository.add(playlistId, song.id)
                .onFailure { load() }
        }
    }

    /**
     * Move a track from one index to another in the in-memory order only; nothing is persisted
     * until [commitTrackOrder].
     */
    fun moveTrack(from: Int, to: Int) {
        _uiState.update { state ->
            val songs = state.songs.toMutableList()
            // If either index is out of range, the state is left unchanged, so a drag that went
            // stale against a remote reload cannot throw.
            if (from < 0 || from >= songs.size || to < 0 || to >= songs.size) return@update state
            // Here `to` is the index in the final list. Moving 0 to 2 in [a, b, c, d] removes a to
            // give [b, c, d], then inserts it to give [b, c, a, d].
            songs.add(to, songs.removeAt(from))
            state.copy(songs = songs)
        }
    }

    /** Persist the current in-memory order to the server in a single write. */
    fun commitTrackOrder() {
        val playlistId = playlistId ?: return
        val orderedIds = _uiState.value.songs.map { it.id }
        // An empty playlist has no order to persist.
        if (orderedIds.isEmpty()) return
        viewModelScope.launch {
            repository.setTrackOrder(playlistId, orderedIds)
                .onFailure { load() } // reset UI to server-authoritative order on failure
        }
    }

    /** Optimistically toggles the save state, then persists. Reverts on failure. */
    fun toggleSave() {
        val userId = userId ?: return
        val playlistId = playlistId ?: return
        // The prior value is captured before the flip so the rollback restores exactly it, not
        // whatever the state holds by then.
        val wasSaved = _uiState.value.isSaved
        _uiState.update {
            // The count is clamped at zero, so unsaving with a count of 0 leaves it at 0.
            it.copy(isSaved = !wasSaved, saveCount = (it.saveCount + if (wasSaved) -1 else 1).coerceAtLeast(0L))
        }
        viewModelScope.launch {
            val failed = (
                if (wasSaved) playlistSaves.unsave(userId, playlistId) else playlistSaves.save(userId, playlistId)
            ).isFailure
            if (failed) {
                // Roll the optimistic flip back so the button matches the server.
                _uiState.update {
                    it.copy(isSaved = wasSaved, saveCount = (it.saveCount + if (wasSaved) 1 else -1).coerceAtLeast(0L))
                }
            }
        }
    }

    // --- Editing details -------------------------------------------------------------------

    fun startEditing() = _uiState.update { it.copy(isEditing = true) }

    fun cancelEditing() = _uiState.update {
        it.copy(
            isEditing = false,
            titleDraft = it.playlist?.title.orEmpty(),
            isPrivateDraft = it.playlist?.isPrivate ?: false,
        )
    }

    fun onTitleChange(value: String) = _uiState.update { it.copy(titleDraft = value) }

    fun onPrivacyChange(isPrivate: Boolean) = _uiState.update { it.copy(isPrivateDraft = isPrivate) }

    fun saveDetails() {
        val playlist = _uiState.value.playlist ?: return
        val title = _uiState.value.titleDraft.trim()
        if (title.isEmpty()) {
            _uiState.update { it.copy(errorMessage = "A playlist needs a name.") }
            return
        }
        _uiState.update { it.copy(isSaving = true, errorMessage = null) }
        viewModelScope.launch {
            repository.update(
                playlistId = playlist.id,
                title = title,
                isPrivate = _uiState.value.isPrivateDraft,
                coverPath = playlist.coverPath,
            ).onSuccess { saved ->
                _uiState.update { it.copy(isSaving = false, isEditing = false, playlist = saved) }
            }.onFailure { error ->
                _uiState.update { it.copy(isSaving = false, errorMessage = ErrorMessages.friendly(error, "Could not save that playlist.")) }
            }
        }
    }

    fun onCoverCropped(bytes: ByteArray) {
        val userId = userId ?: return
        val playlist = _uiState.value.playlist ?: return
        _uiState.update { it.copy(isSaving = true) }
        viewModelScope.launch {
            // Upload under the user's id, then point the playlist at the new path.
            coverStorage.uploadImage(userId, bytes, "image/jpeg")
                .onSuccess { newPath ->
                    repository.update(playlist.id, playlist.title, playlist.isPrivate, newPath)
                        .onSuccess { saved ->
                            // Only retire the OLD cover once the new one is actually attached —
                            // otherwise a failed update would leave the playlist pointing at a
                            // file that no longer exists.
                            playlist.coverPath?.let { coverStorage.deleteImage(it) }
                            _uiState.update { it.copy(isSaving = false, playlist = saved) }
                        }.onFailure { error ->
                            _uiState.update { it.copy(isSaving = false, errorMessage = ErrorMessages.friendly(error, "Could not save that playlist.")) }
                        }
                }
                .onFailure { error ->
                    _uiState.update { it.copy(isSaving = false, errorMessage = ErrorMessages.friendly(error, "Could not save that playlist.")) }
                }
        }
    }

    fun delete(onDeleted: () -> Unit) {
        val playlist = _uiState.value.playlist ?: return
        viewModelScope.launch {
            // On failure nothing changes and onDeleted is not called.
            repository.delete(playlist.id)
                .onSuccess {
                    // The cover belongs to the playlist, so it goes with it.
                    playlist.coverPath?.let { coverStorage.deleteImage(it) }
                    onDeleted()
                }
        }
    }

    fun coverUrl(path: String): String = coverStorage.publicUrl(path)
    fun avatarUrl(path: String): String = avatarStorage.publicUrl(path)

    /**
     * Resolve a member's account id to the artist profile id the app navigates to, and hand it
     * to [onReady] if one exists.
     */
    fun openMemberProfile(userId: String, onReady: (String) -> Unit) {
        viewModelScope.launch {
            val artist = feedRepository.artistByUserId(userId).getOrNull()
            // If there is no artist for this account or the lookup fails, onReady is never called.
            artist?.let { onReady(it.id) }
        }
    }
}
