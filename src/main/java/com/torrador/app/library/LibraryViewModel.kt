/*
 * Builds the library screen's state: followed artists, own and saved playlists with song counts,
 * saved albums, recent listening history and liked songs, all held in one immutable state flow.
 * start sets the account and calls refresh, which starts separate coroutines; each one writes only
 * its own fields through update, so they can finish in any order. Liked songs are driven by
 * LikeStore.likedOrder, which is collected from construction onward, separately from refresh. The
 * recent-history and artist/playlist coroutines compare userId with the id they started with
 * before writing, so a late response for a previous account is dropped.
 */
package com.torrador.app.library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.album.AlbumRepository
import com.torrador.app.album.SavedAlbumRepository
import com.torrador.app.data.remote.ErrorMessages
import com.torrador.app.data.storage.ImageStorage
import com.torrador.app.playlist.Playlist
import com.torrador.app.playlist.PlaylistRepository
import com.torrador.app.playlist.PlaylistSaveRepository
import com.torrador.app.social.FollowRepository
import com.torrador.app.social.LikeStore
import com.torrador.app.song.FeedRepository
import com.torrador.app.song.ListeningEventRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LibraryViewModel(
    private val feedRepository: FeedRepository = FeedRepository(),
    private val followRepository: FollowRepository = FollowRepository(),
    private val playlistRepository: PlaylistRepository = PlaylistRepository(),
    private val albumRepository: AlbumRepository = AlbumRepository(),
    private val savedAlbumRepository: SavedAlbumRepository = SavedAlbumRepository(),
    private val listeningEvents: ListeningEventRepository = ListeningEventRepository(),
    private val artworkStorage: ImageStorage = ImageStorage("song-artwork"),
    private val artistImageStorage: ImageStorage = ImageStorage("avatars")
) : ViewModel() {

    private val _uiState = MutableStateFlow(LibraryUiState())
    val uiState: StateFlow<LibraryUiState> = _uiState.asStateFlow()

    /**
     * Stays null until start is called; refresh, clearHistory and createPlaylist return early
     * while it is null.
     */
    private var userId: String? = null

    /**
     * Holds the current liked-songs fetch so that a newer liked order can cancel it before its
     * result overwrites the list.
     */
    private var likedJob: Job? = null

    init {
        // Re-resolve liked songs whenever the liked order changes, so a newly
        // liked song shows up before the next refresh().
        viewModelScope.launch {
            LikeStore.likedOrder.collect { order ->
                _uiState.update { it.copy(likedSongIds = order.toSet()) }
                loadLikedSongs(order)
            }
        }
    }

    fun start(userId: String) {
        // Calling start again with the same id does nothing, so nothing is refetched.
        if (userId == this.userId) return
        // Switching accounts on the same instance: drop the previous
        // account's cached content so nothing leaks across.
        if (this.userId != null) _uiState.value = LibraryUiState()
        this.userId = userId
        LikeStore.ensureLoaded(userId, viewModelScope)
        refresh()
    }

    /** Optimistic in-place update when a playlist's title/privacy/cover changes. */
    fun patchPlaylist(updated: Playlist) = _uiState.update { state ->
        if (state.playlists.none { it.id == updated.id }) state else state.copy(
            playlists = state.playlists.map {
                // autoCoverPath keeps the old value when the update carries null, while title,
                // coverPath and isPrivate are copied as given, including a null coverPath.
                if (it.id == updated.id) it.copy(
                    title = updated.title, coverPath = updated.coverPath,
                    isPrivate = updated.isPrivate,
                    autoCoverPath = updated.autoCoverPath ?: it.autoCoverPath
                ) else it
            }
        )
    }

    fun refresh() {
        val uid = userId ?: return
        // Only the artist/playlist coroutine below clears isLoading; the recent-history load does
        // not touch it.
        _uiState.update { it.copy(isLoading = true) }
        LikeStore.load(uid, viewModelScope)
        loadRecentlyPlayed(uid) // independent of the artist/playlist round-trip
        viewModelScope.launch {
            val followed = followRepository.followedArtistIds(uid)
                .getOrDefault(emptyList())
            val artistsResult = feedRepository.artistsByIds(followed)
            // The user's own playlists plus playlists they saved from someone else.
            val mineResult = playlistRepository.mine(uid)
            // A failed saved-id lookup falls back to an empty list instead of raising an error.
            val sharedIds = PlaylistSaveRepository().savedPlaylistIds(uid)
                .getOrDefault(emptyList())
            val shared = if (sharedIds.isEmpty()) emptyList() else
                playlistRepository.publicPlaylistsByIds(sharedIds).getOrDefault(emptyList())
                .sortedBy { sharedIds.indexOf(it.id) }
            // Own playlists come first, and distinctBy keeps the first copy of each id. If mine
            // fails, the whole result is a failure and playlists end up empty, even when the
            // shared lookup worked.
            val playlistsResult = mineResult.map { mine ->
                (mine + shared).distinctBy { it.id }
            }
            // Resolve saved album ids to Album rows, dropping any album that
            // could not be loaded.
            val savedAlbums = savedAlbumRepository.savedAlbumIds(uid)
                .getOrDefault(emptyList())
                .mapNotNull { albumRepository.byId(it).getOrNull() }
            // If the account changed while these calls were in flight, the results belong to the
            // old user and are discarded.
            if (userId != uid) return@launch
            _uiState.update {
                it.copy(
                    isLoading = false,
                    followedArtists = artistsResult.getOrDefault(emptyList()),
                    playlists = playlistsResult.getOrDefault(emptyList()),
                    savedAlbums = savedAlbums,
                    errorMessage = artistsResult.exceptionOrNull()
                        ?.let { ErrorMessages.friendly(it, "Could not load your library.") }
                )
            }
            // Counts are fetched after the playlist list is published, so rows appear first and
            // their counts fill in later.
            loadPlaylistCounts(playlistsResult.getOrDefault(emptyList()))
        }
    }

    /** Listening history: the most recent song ids, resolved to full songs
     *  in recency order. Independent of the artist/playlist round-trip. */
    private fun loadRecentlyPlayed(uid: String) {
        viewModelScope.launch {
            val ids = listeningEvents.recentSongIds(uid, limit = 20)
                .getOrDefault(emptyList())
            if (userId != uid) return@launch
            // historyLoaded is set even when there is no history, so the UI can tell "empty" apart
            // from "still loading".
            if (ids.isEmpty()) {
                _uiState.update { it.copy(recentlyPlayed = emptyList(), historyLoaded = true) }
                return@launch
            }
            feedRepository.songsByIds(ids)
                .onSuccess { songs ->
                    if (userId != uid) return@onSuccess
                    val byId = songs.associateBy { it.id }
                    // Restore recency order.
                    _uiState.update {
                        // Puts the songs back in recency order and drops ids the feed did not
                        // return: ids [s3, s1, s2] with songs s1 and s3 give [s3, s1].
                        it.copy(recentlyPlayed = ids.mapNotNull(byId::get), historyLoaded = true)
                    }
                }
                .onFailure { if (userId == uid) _uiState.update { it.copy(historyLoaded = true) } }
        }
    }

    /** Wipes the signed-in user's listening history. No-ops while a clear is
     *  in flight. */
    fun clearHistory() {
        val uid = userId ?: return
        // Stops a second tap from starting another delete while one is running.
        if (_uiState.value.isClearingHistory) return
        _uiState.update { it.copy(isClearingHistory = true) }
        viewModelScope.launch {
            val cleared = listeningEvents.clearHistory(uid).isSuccess
            // Refetch the history after a successful delete; only an empty
            // refetch counts as cleared.
            val remaining = if (cleared) {
                // A failed refetch falls back to an empty list through getOrDefault, so it counts
                // as cleared.
                listeningEvents.recentSongIds(uid, limit = 20).getOrDefault(emptyList())
            } else emptyList()
            if (cleared && remaining.isEmpty()) {
                _uiState.update { it.copy(isClearingHistory = false, recentlyPlayed = emptyList(), errorMessage = null) }
            } else {
                // Both branches reset isClearingHistory, so a failure still lets the user try
                // again.
                _uiState.update {
                    it.copy(isClearingHistory = false, errorMessage = "Could not clear your history.")
                }
            }
        }
    }

    private fun loadPlaylistCounts(playlists: List<Playlist>) {
        if (playlists.isEmpty()) return
        viewModelScope.launch {
            // Counts are requested one playlist at a time, and each success adds one entry to the
            // map. A failed count leaves no entry for that playlist.
            playlists.forEach { playlist ->
                playlistRepository.songCount(playlist.id).onSuccess { count ->
                    _uiState.update { state ->
                        state.copy(playlistSongCounts = state.playlistSongCounts + (playlist.id to count))
                    }
                }
            }
        }
    }

    fun onLibraryQueryChange(value: String) = _uiState.update { it.copy(libraryQuery = value) }

    /** Resolves the liked ids in the given order. */
    private fun loadLikedSongs(order: List<String>) {
        // Cancelling before the empty check means an older fetch cannot fill the list again after
        // it has been emptied.
        likedJob?.cancel()
        if (order.isEmpty()) {
            _uiState.update { it.copy(likedSongs = emptyList()) }
            return
        }
        likedJob = viewModelScope.launch {
            feedRepository.songsByIds(order).onSuccess { songs ->
                val byId = songs.associateBy { it.id }
                _uiState.update {
                    // If the fetch fails, the previous likedSongs stay unchanged.
                    it.copy(likedSongs = order.mapNotNull(byId::get))
                }
            }
        }
    }

    fun onLikedQueryChange(value: String) = _uiState.update { it.copy(likedQuery = value) }

    fun onLikedGenreSelected(genre: String?) = _uiState.update {
        // Choosing the genre that is already selected clears the filter, so the same call both
        // sets and unsets it.
        it.copy(likedGenre = if (it.likedGenre == genre) null else genre)
    }

    fun createPlaylist(title: String, isPrivate: Boolean) {
        val uid = userId ?: return
        viewModelScope.launch {
            playlistRepository.create(uid, title, isPrivate).fold(
                onSuccess = { created ->
                    _uiState.update { it.copy(playlists = listOf(created) + it.playlists) }
                },
                onFailure = { e ->
                    _uiState.update {
                        it.copy(errorMessage = ErrorMessages.friendly(e, "Could not save that playlist."))
                    }
                }
            )
        }
    }

    /**
     * The changed liked state comes back through the likedOrder collector in init, not through
     * this call.
     */
    fun toggleLike(songId: String) = LikeStore.toggle(songId, viewModelScope)

    fun artworkUrl(path: String) = artworkStorage.publicUrl(path)

    fun artistImageUrl(path: String) = artistImageStorage.publicUrl(path)
}
