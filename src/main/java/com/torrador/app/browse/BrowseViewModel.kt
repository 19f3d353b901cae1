/*
 * Keeps the browse screen's state for one signed-in listener in a single StateFlow, filled from
 * many repositories. start records the listener and fires a set of separate loads, then subscribes
 * to server change streams for songs and albums so those sections reload on their own. refresh
 * repeats most of those loads on demand. A collector started at construction copies the shared
 * liked-song set into the state for the ViewModel's whole life.
 */
package com.torrador.app.browse

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.album.AlbumRepository
import com.torrador.app.album.PresaveRepository
import com.torrador.app.data.remote.RealtimeService
import com.torrador.app.data.storage.ImageStorage
import com.torrador.app.playlist.PlaylistRepository
import com.torrador.app.playlist.PlaylistSaveRepository
import com.torrador.app.profile.ProfileRepository
import com.torrador.app.social.FollowRepository
import com.torrador.app.social.LikeRepository
import com.torrador.app.social.LikeStore
import com.torrador.app.song.FeedRepository
import com.torrador.app.song.ListeningEventRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The listener's read-only view of the songs and artists Torrador knows
 * about: browse, search, read, plus following.
 */
class BrowseViewModel(
    private val feedRepository: FeedRepository = FeedRepository(),
    private val likeRepository: LikeRepository = LikeRepository(),
    private val followRepository: FollowRepository = FollowRepository(),
    private val listeningEvents: ListeningEventRepository = ListeningEventRepository(),
    private val albumRepository: AlbumRepository = AlbumRepository(),
    private val presaveRepository: PresaveRepository = PresaveRepository(),
    private val playlistRepository: PlaylistRepository = PlaylistRepository(),
    private val playlistSaves: PlaylistSaveRepository = PlaylistSaveRepository(),
    private val recommendationEngine: RecommendationEngine = RecommendationEngine(),
    private val profileRepository: ProfileRepository = ProfileRepository(),
    private val generatedPlaylists: GeneratedPlaylistEngine = GeneratedPlaylistEngine(),
    private val artworkStorage: ImageStorage = ImageStorage("song-artwork"),
    private val artistImageStorage: ImageStorage = ImageStorage("avatars"),
    private val genreArtRepository: GenreArtRepository = GenreArtRepository(),
    private val tagRepository: com.torrador.app.song.TagRepository =
        com.torrador.app.song.TagRepository(),
    private val genreArtStorage: ImageStorage = ImageStorage("genre-art"),
) : ViewModel() {

    /**
     * Writers go through update with copy, which applies its change atomically, so coroutines that
     * each set their own fields do not overwrite one another.
     */
    private val _uiState = MutableStateFlow(BrowseUiState())

    /**
     * Read-only view for the UI; only this class can change the state.
     */
    val uiState: StateFlow<BrowseUiState> = _uiState.asStateFlow()

    private var playlistStore: GeneratedPlaylistStore? = null
    /**
     * Belongs to one listener through its userId, which start checks before keeping it across a
     * change of listener.
     */
    private var recentSearches: RecentSearches? = null
    private var searchJob: Job? = null

    init {
        // Mirror the process-wide liked set (LikeStore) into this screen's
        // own `likedSongIds` so a like or unlike from anywhere shows here.
        viewModelScope.launch {
            // Runs until viewModelScope is cancelled and replaces only likedSongIds on each
            // emission, leaving every other field as it is.
            LikeStore.likedSongIds.collect { ids ->
                _uiState.update { it.copy(likedSongIds = ids) }
            }
        }
    }

    /**
     * The signed-in listener, kept so a server-side change (a new release
     * landing, for instance) can be turned around into a fresh load.
     */
    private var userId: String? = null
    /**
     * Holds the single catalogue watcher, so at most one subscription to the change streams is
     * live.
     */
    private var liveJob: Job? = null

    /**
     * Returns the listener last passed to start, or null before the first call.
     */
    fun viewerId(): String? = userId

    /** Loads the browse sections when a new listener signs in. */
    fun start(userId: String) {
        // Calling again with the same listener does nothing, so repeated calls do not reload every
        // section.
        if (this.userId == userId) return
        // Only a switch from one listener to another resets state; the first sign-in keeps
        // whatever the liked-set collector has already written.
        if (this.userId != null) {
            // Keep recent searches only if they belong to the incoming listener.
            val kept = recentSearches?.takeIf { it.userId == userId }
            // The fresh state drops the previous listener's sections. If the stored searches
            // belong to A and B signs in, kept is null and the list starts empty.
            _uiState.value = BrowseUiState(
                recentSearches = kept?.load().orEmpty(),
            )
            // Drops a store that belongs to someone else.
            recentSearches = kept
        }
        this.userId = userId
        loadFeed()
        loadLikes()
        loadSavedPlaylists(userId)
        loadPersonalSections()
        loadDiscoverySections()
        loadRecommendations()
        loadSuggestedArtists()
        loadStarter()
        watchCatalogue()
    }

    /**
     * Listens for the catalogue changing on the server: songs or albums.
     */
    private fun watchCatalogue() {
        // Cancels the previous watcher so a change of listener does not leave two subscriptions
        // each running a reload per change.
        liveJob?.cancel()
        liveJob = viewModelScope.launch {
            // A change on either table sets off one round of reloads, and the change payload
            // itself is ignored.
            merge(RealtimeService.changes("songs"), RealtimeService.changes("albums"))
                .collect {
                    // Reruns the current query while searching, otherwise reloads the feed. Unlike
                    // refresh, this does not reload likes.
                    if (uiState.value.isSearching) runSearch(uiState.value.query)
                    else loadFeed()
                    loadPersonalSections()
                    loadDiscoverySections()
                    loadRecommendations()
                }
        }
    }

    override fun onCleared() {
        // viewModelScope is cancelled after this as well, so the watcher stops either way.
        liveJob?.cancel()
        super.onCleared()
    }

    /**
     * Does not reload saved playlists, suggested artists or the starter shelf; only start loads
     * those.
     */
    fun refresh() {
        if (_uiState.value.isSearching) runSearch(_uiState.value.query)
        else loadFeed()
        loadLikes()
        loadPersonalSections()
        loadDiscoverySections()
        loadRecommendations()
    }

    fun refreshRecentPlays() {
        // Does nothing before start has set a listener.
        val userId = this.userId ?: return
        viewModelScope.launch {
            val ids = listeningEvents.recentSongIds(userId).getOrDefault(emptyList())
            // An empty result, or a failed load that getOrDefault turns into an empty list, leaves
            // the previous recentlyPlayed unchanged.
            if (ids.isEmpty()) return@launch
            // A failed lookup gives an empty map, so every id is dropped and the shelf is set to
            // empty.
            val byId = feedRepository.songsByIds(ids).getOrDefault(emptyList()).associateBy { it.id }
            // Keep the order of the recent plays, dropping songs that failed to load.
            _uiState.update { state -> state.copy(recentlyPlayed = ids.mapNotNull { byId[it] }) }
        }
    }

    private companion object {
        const val SEARCH_DEBOUNCE_MS = 300L

        /** New releases shown on a shelf before "See all". */
        const val NEW_RELEASES = 12

        /** Genre playlists generated for the curated hub. */
        const val GENRE_PLAYLISTS = 12

        const val REPEAT_WINDOW = 5 * 60L

        /** The deepest an infinite explore stream scans per fetch. */
        const val EXPLORE_PAGE = 40L

        /** New-user starter shelf sizes and depth. */
        const val STARTER_SONGS = 12
        const val STARTER_MIN = 6
        const val STARTER_GENRES = 3
        const val STARTER_POOL = 40L

        /** How deep the shuffle draws a fresh window from the catalogue. */
        const val SHUFFLE_LIMIT = 60

        /** Albums surveyed to rank new releases by plays, and how many show. */
        const val TOP_ALBUM_POOL = 200L
        const val FALLBACK_SHOWN = 12
        const val FALLBACK_POOL = 40L

        /** Fewest songs a time-window entry needs before it is shown. */
        const val TRENDING_FLOOR = 4

        /** Deepest normal page scanned when building the starter id pool in one request. */
        const val STARTER_ID_POOL = 40
    }
}
