/*
 * Drives the song-credits sheet through one CreditsUiState flow that open, close and the toggles
 * rewrite. setUser must run first, because open and both toggles return without effect while no
 * user id is set. open resets the state and starts one tracked load. The toggles change the state
 * at once, then launch repository calls that undo the change if the call fails.
 */
package com.torrador.app.song

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.torrador.app.album.AlbumRepository
import com.torrador.app.album.SavedAlbumRepository
import com.torrador.app.data.storage.ImageStorage
import com.torrador.app.social.FollowRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * State holder for the song-credits sheet. Opening a song loads whether the
 * signed-in user follows each artist, and, when the song has an album, the
 * album metadata and whether that album is saved.
 */
class CreditsViewModel(
    private val followRepository: FollowRepository = FollowRepository(),
    private val albumRepository: AlbumRepository = AlbumRepository(),
    private val savedAlbumRepository: SavedAlbumRepository = SavedAlbumRepository(),
    private val artworkStorage: ImageStorage = ImageStorage("song-artwork"),
    private val artistImageStorage: ImageStorage = ImageStorage("avatars"),
) : ViewModel() {

    private val _uiState = MutableStateFlow(CreditsUiState())
    val uiState: StateFlow<CreditsUiState> = _uiState.asStateFlow()

    private var userId: String? = null

    /**
     * Holds only the load started by open, so a later open can cancel it; toggle coroutines are
     * not stored and keep running.
     */
    private var loadJob: Job? = null

    fun setUser(userId: String) {
        this.userId = userId
    }

    /** Open the sheet for [song] and fetch its follow / album state. */
    fun open(song: SongWithArtist) {
        val uid = userId ?: return
        // Replacing the whole state keeps follow and album data from a previously opened song from
        // showing under this one.
        _uiState.value = CreditsUiState(song = song)
        // Cancelling first stops a slower earlier load from writing its results over this song's
        // state.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Follow state is published before the album lookups run.
            val followed = followRepository.followedArtistIds(uid).getOrDefault(emptyList())
            // A failed lookup gives an empty set, so every artist shows as not followed.
            _uiState.update { it.copy(followedArtistIds = followed.toSet()) }

            // Songs without an album stop here, leaving the album fields as the reset above set
            // them.
            val albumId = song.albumId ?: return@launch
            val album = albumRepository.byId(albumId).getOrNull()
            // A failed lookup here counts the album as not saved, and a failed byId leaves album
            // null while isAlbumSaved is still set.
            val saved = savedAlbumRepository.savedAlbumIds(uid).getOrDefault(emptyList())
            _uiState.update { it.copy(album = album, isAlbumSaved = albumId in saved) }
        }
    }

    fun close() {
        _uiState.value = CreditsUiState()
    }

    /** Flip follow for [artistId], optimistically, rolling back on failure. */
    fun toggleFollow(artistId: String) {
        val uid = userId ?: return
        val wasFollowing = artistId in _uiState.value.followedArtistIds
        _uiState.update {
            it.copy(
                followedArtistIds = if (wasFollowing) {
                    it.followedArtistIds - artistId
                } else {
                    it.followedArtistIds + artistId
                },
            )
        }
        viewModelScope.launch {
            val result = if (wasFollowing) {
                followRepository.unfollow(uid, artistId)
            } else {
                followRepository.follow(uid, artistId)
            }
            if (result.isFailure) {
                // Rollback applies the inverse set operation to the latest state instead of
                // restoring a snapshot, so other changes made meanwhile survive; following a from
                // {b} shows {a, b}, and a failed follow returns it to {b}.
                _uiState.update {
                    it.copy(
                        followedArtistIds = if (wasFollowing) {
                            it.followedArtistIds + artistId
                        } else {
                            it.followedArtistIds - artistId
                        },
                    )
                }
            }
        }
    }

    /** Flip saved for [albumId], optimistically, rolling back on failure. */
    fun toggleSaveAlbum(albumId: String) {
        val uid = userId ?: return
        val wasSaved = _uiState.value.isAlbumSaved
        _uiState.update { it.copy(isAlbumSaved = !wasSaved) }
        viewModelScope.launch {
            val result = if (wasSaved) {
                savedAlbumRepository.unsave(uid, albumId)
            } else {
                savedAlbumRepository.save(uid, albumId)
            }
            if (result.isFailure) {
                // Rollback writes back the boolean captured before the optimistic flip.
                _uiState.update { it.copy(isAlbumSaved = wasSaved) }
            }
        }
    }

    /**
     * Each URL helper uses its own ImageStorage, so artwork and artist images resolve against
     * separate storage names.
     */
    fun artworkUrl(path: String): String = artworkStorage.publicUrl(path)

    fun artistImageUrl(path: String): String = artistImageStorage.publicUrl(path)
}
