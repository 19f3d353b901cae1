/*
 * Backs a screen where a listener picks favourite artists and songs, choosing only from artists
 * they follow and songs they have liked. open loads those lists and the saved favourites into one
 * state flow. The toggle calls edit the chosen id lists in that state, and save writes artists and
 * then songs through the listener repository. save does nothing until open has stored a user id.
 */
package com.torrador.app.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.data.remote.ErrorMessages
import com.torrador.app.data.storage.ImageStorage
import com.torrador.app.social.FollowRepository
import com.torrador.app.social.LikeRepository
import com.torrador.app.song.FeedRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class FavouritesViewModel(
    private val listenerRepository: ListenerRepository = ListenerRepository(),
    private val followRepository: FollowRepository = FollowRepository(),
    private val likeRepository: LikeRepository = LikeRepository(),
    private val feedRepository: FeedRepository = FeedRepository(),
    private val artworkStorage: ImageStorage = ImageStorage("song-artwork"),
    private val artistImageStorage: ImageStorage = ImageStorage("avatars"),
) : ViewModel() {

    /**
     * The single source of screen state: open, both toggles and save all change it only through
     * this flow.
     */
    private val _uiState = MutableStateFlow(FavouritesUiState())
    val uiState: StateFlow<FavouritesUiState> = _uiState.asStateFlow()

    /**
     * Set by open and read by save; it stays null until open runs.
     */
    private var userId: String? = null

    fun open(userId: String) {
        this.userId = userId
        // Resets to a fresh state so lists and choices from an earlier user are not shown while
        // the new load runs.
        _uiState.value = FavouritesUiState()

        // Each fetch falls back to an empty list on failure, so a failed load shows nothing to
        // choose rather than an error.
        viewModelScope.launch {
            // The listener's followed artists and liked songs are the only
            // things they can pick as favourites.
            val artistList = followRepository.followedArtistIds(userId)
                .getOrDefault(emptyList())
                .let { ids -> feedRepository.artistsByIds(ids).getOrDefault(emptyList()) }
            // If likedIds is [s2, s1, s9] and the feed returns only s1 and s2, songList becomes
            // [s2, s1]: liked order is kept and s9 is dropped.
            val likedIds = likeRepository.likedSongIds(userId)
                .getOrDefault(emptyList())
            // Keep the liked songs in the order of the liked ids.
            val songList = feedRepository.songsByIds(likedIds).getOrDefault(emptyList())
                .let { songs -> songs.associateBy { it.id } }
                .let { byId -> likedIds.mapNotNull(byId::get) }

            // Pre-select the current favourites, only keeping ones that still
            // appear in the choosable lists above.
            val currentArtistIds = listenerRepository.favouriteArtistIds(userId).getOrDefault(emptyList())
            val currentSongIds = listenerRepository.favouriteSongIds(userId).getOrDefault(emptyList())

            // A saved favourite artist the listener no longer follows is left out of
            // chosenArtistIds, so the next save drops it.
            _uiState.update {
                it.copy(
                    followedArtists = artistList,
                    likedSongs = songList,
                    chosenArtistIds = currentArtistIds.filter { id ->
                        artistList.any { artist -> artist.id == id }
                    },
                    chosenSongIds = currentSongIds.filter { id ->
                        songList.any { song -> song.id == id }
                    },
                    isLoading = false,
                )
            }
        }
    }

    fun toggleArtist(artistId: String) {
        _uiState.update {
            when {
                // A chosen id is always removed, and a new id is added only while artistsFull is
                // false, so the list never holds duplicates.
                artistId in it.chosenArtistIds ->
                    it.copy(chosenArtistIds = it.chosenArtistIds - artistId)
                !it.artistsFull ->
                    it.copy(chosenArtistIds = it.chosenArtistIds + artistId)
                else -> it
            }
        }
    }

    fun toggleSong(songId: String) {
        _uiState.update {
            when {
                // Same rules as toggleArtist, using songsFull.
                songId in it.chosenSongIds ->
                    it.copy(chosenSongIds = it.chosenSongIds - songId)
                !it.songsFull ->
                    it.copy(chosenSongIds = it.chosenSongIds + songId)
                else -> it
            }
        }
    }

    fun save() {
        val userId = userId ?: return
        // The choices are captured here, so toggles made while the save is running are not
        // written.
        val state = _uiState.value
        // Ignores repeat calls while a save is in flight.
        if (state.isSaving) return

        _uiState.update { it.copy(isSaving = true, errorMessage = null) }
        viewModelScope.launch {
            // Songs are only saved once the artists were saved.
            val result = listenerRepository.setFavouriteArtists(userId, state.chosenArtistIds)
                .mapCatching {
                    // getOrThrow turns a failed song save into a failed result. If the artist save
                    // fails, songs are never written, but artists can be saved while songs fail.
                    listenerRepository.setFavouriteSongs(userId, state.chosenSongIds).getOrThrow()
                }
            result.onSuccess {
                // isDone is set only after both writes succeed.
                _uiState.update { it.copy(isSaving = false, isDone = true) }
            }.onFailure { error ->
                _uiState.update {
                    it.copy(
                        isSaving = false,
                        errorMessage = ErrorMessages.friendly(error, "Could not save your favourites."),
                    )
                }
            }
        }
    }

    /**
     * Builds a displayable URL for a song's artwork path, and artistImageUrl does the same for an
     * artist image path.
     */
    fun artworkUrl(path: String): String = artworkStorage.publicUrl(path)

    fun artistImageUrl(path: String): String = artistImageStorage.publicUrl(path)
}
