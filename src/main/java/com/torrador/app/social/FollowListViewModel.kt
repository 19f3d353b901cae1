package com.torrador.app.social

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.data.remote.ErrorMessages
import com.torrador.app.data.storage.ImageStorage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the followers / following lists. Both lists resolve to the same
 * [FollowPerson] shape; the VM reads the mode and calls the right
 * [FollowListRepository] method.
 *
 * Follow-back is folded in: after the list loads, one bulk read of the viewer's
 * follows marks which rows render the "Following" state.
 */
class FollowListViewModel(
    private val repository: FollowListRepository = FollowListRepository(),
    private val followRepository: FollowRepository = FollowRepository(),
    private val avatarStorage: ImageStorage = ImageStorage("avatars"),
) : ViewModel() {

    private val _uiState = MutableStateFlow(FollowListUiState())
    val uiState: StateFlow<FollowListUiState> = _uiState.asStateFlow()

    /**
     * @param artistId the artist whose followers are listed; removal is only
     *   offered when [userId] is the viewer's own account.
     */
    fun open(
        kind: FollowListKind,
        artistId: String?,
        userId: String,
        name: String,
        viewerId: String?,
    ) {
        _uiState.value = FollowListUiState(
            kind = kind,
            title = when (kind) {
                FollowListKind.FOLLOWERS -> "Followers"
                FollowListKind.FOLLOWING -> "Following"
            },
            // Removal is only ever offered to the artist opening its OWN list.
            ownArtistId = artistId.takeIf {
                // With no signed-in viewer, viewerId is null and never equals userId, so
                // ownArtistId stays null and removal is not offered.
                kind == FollowListKind.FOLLOWERS && userId == viewerId
            },
            // True whenever the viewer is looking at their own profile's list.
            isOwnList = viewerId != null && userId == viewerId,
        )

        viewModelScope.launch {
            val result = when (kind) {
                FollowListKind.FOLLOWERS ->
                    // No artist id: nothing can follow it, so an empty list,
                    // not an error.
                    if (artistId == null) Result.success(emptyList())
                    else repository.followers(artistId)
                // Followers are keyed by artist id and following by user id, so each mode passes a
                // different id.
                FollowListKind.FOLLOWING -> repository.following(userId)
            }

            // Follow-back state: not read on the viewer's own following list.
            val followedIds = when {
                // On the viewer's own following list every row is already followed, so the bulk
                // read is skipped and followedIds stays empty.
                kind == FollowListKind.FOLLOWING && userId == viewerId -> null
                else -> viewerId
            }?.let { followRepository.followedArtistIds(it).getOrNull()?.toSet() }
                ?: emptySet()

            // A failed follow read falls back to an empty set, so the list still loads with no
            // rows marked followed.
            result.fold(
                onSuccess = { people ->
                    _uiState.update {
                        // Push followed accounts first.
                        val sorted = people.sortedByDescending { p -> p.artistId in followedIds }
                        // The sort is stable, so the repository's order holds within the followed
                        // and not-followed groups.
                        it.copy(isLoading = false, people = sorted, followedByViewer = followedIds)
                    }
                },
                onFailure = { error ->
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = ErrorMessages.friendly(error, "Could not load that list."),
                        )
                    }
                },
            )
        }
    }

    /**
     * An artist removes one of its own followers: the row disappears here and
     * the relationship is removed through [FollowRepository].
     */
    fun removeFollower(person: FollowPerson) {
        // Does nothing unless this list was opened as the artist's own followers list.
        val ownArtist = _uiState.value.ownArtistId ?: return
        // The row is dropped locally before the remote call, and every row with that userId goes.
        _uiState.update { state ->
            state.copy(people = state.people.filterNot { it.userId == person.userId })
        }
        viewModelScope.launch {
            followRepository.removeFollower(person.userId, ownArtist)
        }
    }

    fun avatarUrl(path: String): String = avatarStorage.publicUrl(path)
}
