package com.torrador.app.album

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.data.storage.ImageStorage
import com.torrador.app.social.LikeRepository
import com.torrador.app.social.LikeStore
import com.torrador.app.song.FeedRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Drives the album page: loads the album and its songs, the user's saved and
 * pre-save state, and keeps the shared liked set in sync via [LikeStore].
 */
class AlbumPageViewModel(
    private val albumRepository: AlbumRepository = AlbumRepository(),
    private val feedRepository: FeedRepository = FeedRepository(),
    private val likeRepository: LikeRepository = LikeRepository(),
    internal val savedAlbumRepository: SavedAlbumRepository = SavedAlbumRepository(),
    internal val presaveRepository: PresaveRepository = PresaveRepository(),
    private val alsoOnRepository: com.torrador.app.listen.AlsoOnRepository =
        com.torrador.app.listen.AlsoOnRepository(),
    private val artworkStorage: ImageStorage = ImageStorage("song-artwork"),
    private val artistImageStorage: ImageStorage = ImageStorage("avatars"),
) : ViewModel() {

    internal val _uiState = MutableStateFlow(AlbumPageUiState())
    val uiState: StateFlow<AlbumPageUiState> = _uiState.asStateFlow()

    private var albumId: String? = null
    private var userId: String? = null
    private var loadJob: Job? = null

    init {
        // Keep liked ids in sync with the shared store.
        viewModelScope.launch {
            // Runs for the ViewModel's lifetime, so each store emission replaces the liked set
            // that open loaded.
            LikeStore.likedSongIds.collect { ids ->
                _uiState.update { it.copy(likedSongIds = ids) }
            }
        }
    }

    /** Loads the album, its songs, and the user's liked and saved state. Safe to call again to refresh. */
    fun open(userId: String, albumId: String) {
        this.userId = userId
        this.albumId = albumId
        // Clears the previous album's data so it is never shown under the new one while loading.
        _uiState.value = AlbumPageUiState()
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val albumResult = albumRepository.byId(albumId)
            val songsResult = feedRepository.songsInAlbum(albumId)
            val likedResult = likeRepository.likedSongIds(userId)
            // A failed lookup counts as not saved and sets no error; only album and song failures
            // reach error, album first.
            val savedIds = savedAlbumRepository.savedAlbumIds(userId).getOrDefault(emptyList())
            val album = albumResult.getOrNull()
            _uiState.update {
                it.copy(
                    album = album,
                    songs = songsResult.getOrDefault(emptyList()),
                    likedSongIds = likedResult.getOrDefault(emptyList()).toSet(),
                    isSaved = albumId in savedIds,
                    isLoading = false,
                    errorMessage = albumResult.exceptionOrNull()?.message
                        ?: songsResult.exceptionOrNull()?.message,
                )
            }
            // Upcoming releases need their pre-save state + interest count.
            if (album?.isUpcoming == true) loadPresave(userId, albumId)
            // Load listen links after the album is set; only applied if the same album is still shown.
            val links = com.torrador.app.listen.ListenPlatforms.tidy(
                alsoOnRepository.forAlbum(albumId),
            )
            // open may have been called again for another album while links loaded; this check
            // keeps them from being attached to the wrong album.
            _uiState.update { state ->
                if (state.album?.id == albumId) state.copy(alsoOn = links) else state
            }
        }
    }

    /** Loads whether the user has pre-saved this upcoming album + the total interest count. */
    private fun loadPresave(userId: String, albumId: String) {
        viewModelScope.launch {
            // Failures fall back to not pre-saved and a count of zero, with no error shown.
            val presaved = presaveRepository.isPresaved(userId, albumId).getOrDefault(false)
            val count = presaveRepository.count(albumId).getOrDefault(0L)
            // Same guard as in open: a result for an album no longer shown is dropped.
            _uiState.update { state ->
                if (state.album?.id == albumId) {
                    state.copy(isPresaved = presaved, presaveCount = count)
                } else {
                    state
                }
            }
        }
    }

    /** Toggles the pre-save marker on the upcoming album (optimistic; reverts on failure). */
    fun togglePresave() {
        // Does nothing until open has set a user and an album has loaded.
        val uid = userId ?: return
        val album = _uiState.value.album ?: return
        val id = album.id ?: return
        // Snapshot before the optimistic flip; the revert restores this value rather than negating
        // the current one.
        val wasPresaved = _uiState.value.isPresaved
        _uiState.update {
            it.copy(
                isPresaved = !wasPresaved,
                presaveCount = (it.presaveCount + if (wasPresaved) -1 else 1).coerceAtLeast(0),
            )
        }
        viewModelScope.launch {
            val result = if (wasPresaved) {
                presaveRepository.remove(uid, id)
            } else {
                presaveRepository.presave(uid, id)
            }
            // The revert adjusts the current count, so a count set meanwhile by loadPresave is
            // kept. Example: 5 and not pre-saved shows 6; on failure it drops back to 5.
            result.onFailure { e ->
                // Revert on failure.
                _uiState.update {
                    it.copy(
                        isPresaved = wasPresaved,
                        presaveCount = (it.presaveCount + if (wasPresaved) 1 else -1).coerceAtLeast(0),
                        errorMessage = com.torrador.app.data.remote.ErrorMessages.friendly(e, "Could not load that album."),
                    )
                }
            }
        }
    }

    /** Toggles the "save to library" flag for this album (optimistic; reverts on failure). */
    fun toggleSaved() {
        val uid = userId ?: return
        val id = _uiState.value.album?.id ?: return
        val wasSaved = _uiState.value.isSaved
        _uiState.update { it.copy(isSaved = !wasSaved) }
        viewModelScope.launch {
            val result = if (wasSaved) {
                savedAlbumRepository.unsave(uid, id)
            } else {
                savedAlbumRepository.save(uid, id)
            }
            result.onFailure { e ->
                _uiState.update {
                    it.copy(
                        isSaved = wasSaved,
                        errorMessage = com.torrador.app.data.remote.ErrorMessages.friendly(e, "Could not save that album."),
                    )
                }
            }
        }
    }

    /** Optimistic like/unlike for a song on this page (delegates to [LikeStore]). */
    fun toggleLike(songId: String) {
        LikeStore.toggle(songId, viewModelScope)
    }

    fun artworkUrl(path: String) = artworkStorage.publicUrl(path)

    fun artistImageUrl(path: String) = artistImageStorage.publicUrl(path)

    /** Repeats the last [open] call, if there was one. */
    fun retry() {
        // Does nothing if open was never called.
        val uid = userId ?: return
        val id = albumId ?: return
        open(uid, id)
    }
}
