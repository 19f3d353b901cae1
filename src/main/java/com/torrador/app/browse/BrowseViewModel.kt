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
import com.torrador.app.data.remote.ErrorMessages
import com.torrador.app.playlist.Playlist
import com.torrador.app.song.ArtistSummary
import com.torrador.app.song.SongWithArtist
import com.torrador.app.song.Timestamps
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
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

    /** Parent of the loads started for the current listener; replaced when the listener changes. */
    private var sessionJob: Job = SupervisorJob(viewModelScope.coroutineContext[Job])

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
            sessionJob.cancel()
            sessionJob = SupervisorJob(viewModelScope.coroutineContext[Job])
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
        viewModelScope.launch(sessionJob) {
            val ids = listeningEvents.recentSongIds(userId).getOrDefault(emptyList())
            // An empty result, or a failed load that getOrDefault turns into an empty list, leaves
            // the previous recentlyPlayed unchanged.
            if (ids.isEmpty()) return@launch
            // A failed lookup gives an empty map, so every id is dropped and the shelf is set to
            // empty.
            val byId = feedRepository.songsByIds(ids).getOrDefault(emptyList()).associateBy { it.id }
            // Keep the order of the recent plays, dropping songs that failed to load.
            _uiState.update { state -> state.copy(recentSongs = ids.mapNotNull { byId[it] }) }
        }
    }

    /** Waits, before the starter picks, for the liked set that they read. */
    private val starterWarmup = object {
        suspend fun request() {
            LikeStore.isLoaded.first { it }
        }
    }

    /** The most recent Friday, 00:00 UTC, at or before now: the day new music comes out. */
    private fun lastReleaseFriday(): Instant {
        val today = LocalDate.now(ZoneOffset.UTC)
        val back = (today.dayOfWeek.value - DayOfWeek.FRIDAY.value + 7) % 7
        return today.minusDays(back.toLong()).atStartOfDay(ZoneOffset.UTC).toInstant()
    }

    private fun loadPersonalSections() {
        // Without a user id nothing is loaded and the state keeps its defaults.
        val requester = userId ?: return
        viewModelScope.launch(sessionJob) {
            // Keeps each candidate together with its sort time and tier, so both can be sorted and
            // the tier read back afterwards.
            class Ranked(val item: StarterItem, val millis: Long, val tier: Int)

            val recentIds = listeningEvents.recentSongIds(requester).getOrDefault(emptyList())
            val recentSongs = if (recentIds.isEmpty()) {
                emptyList()
            } else {
                val byId = feedRepository.songsByIds(recentIds).getOrDefault(emptyList()).associateBy { song -> song.id }
                // Rebuilds the list in the order of recentIds rather than the order the songs
                // query returns, and drops ids that have no matching song.
                recentIds.mapNotNull(byId::get)
            }
            _uiState.update { state -> state.copy(recentSongs = recentSongs) }

            val followedArtistIds = followRepository.followedArtistIds(requester).getOrDefault(emptyList())
            val followedSongs = if (followedArtistIds.isEmpty()) {
                emptyList()
            } else {
                feedRepository.songsByArtistIds(followedArtistIds, EXPLORE_PAGE).getOrDefault(emptyList())
            }
            _uiState.update { state -> state.copy(followingSongs = followedSongs) }

            val ownArtistId = feedRepository.artistByUserId(requester).getOrNull()?.id
            val newReleaseCutoff = lastReleaseFriday().minus(java.time.Duration.ofDays(7))
            val releasedSongs = feedRepository.newReleases(newReleaseCutoff, FALLBACK_POOL).getOrDefault(emptyList())
            val releasedAlbums = albumRepository.releasedSince(newReleaseCutoff).getOrDefault(emptyList())
            // These are album ids; singles whose albumId is among them are filtered out below, so
            // a song already shown through its album isn't listed twice.
            val albumSongIds = releasedAlbums.mapTo(mutableSetOf()) { album -> album.id }
            val followedSet = followedArtistIds.toSet()
            val profile = profileRepository.getProfile(requester).getOrNull()
            val deliberateGenres = profile?.favouriteGenres.orEmpty()
            val listenedGenres = recentSongs.mapNotNull { song -> song.genre }.groupingBy { genre -> genre }
                .eachCount().entries.sortedByDescending { (_, count) -> count }.take(3).map { (genre, _) -> genre }
            val preferredGenres = (deliberateGenres + listenedGenres)
                .map { genre -> genre.trim().lowercase() }.toSet()

            val releaseItems = releasedAlbums
                .filter { album -> album.artist?.id != ownArtistId }
                .map { album ->
                    Ranked(
                        StarterItem.Record(album),
                        Timestamps.millisForSort(album.createdAt),
                        tier(followedSet, preferredGenres, album.artistId, album.genre),
                    )
                }
            val singleItems = releasedSongs
                .filter { song -> song.artist?.id != ownArtistId && song.albumId !in albumSongIds }
                .map { song ->
                    Ranked(
                        StarterItem.Track(song),
                        Timestamps.millisForSort(song.createdAt),
                        tier(followedSet, preferredGenres, song.artistId, song.genre),
                    )
                }

            // Followed-artist releases first, genre matches second, everything else after.
            // Newest first within each tier.
            val ranked = (releaseItems + singleItems)
                .sortedWith(compareBy<Ranked> { it.tier }.thenByDescending { it.millis })
                .take(NEW_RELEASES)
            val newReleasesItems = ranked.map { it.item }
            // Only followed-artist items are marked as preferred, not genre matches.
            val preferredSongIds = ranked.filter { it.tier == 0 }.mapTo(mutableSetOf()) { it.item.id }

            _uiState.update { state ->
                state.copy(
                    newReleases = newReleasesItems,
                    newReleasesLoaded = true,
                    newReleasesFromFollowed = preferredSongIds,
                )
            }

            val frequentArtistIds = recentSongs.groupingBy { song -> song.artistId }.eachCount()
                .filter { (_, count) -> count >= 2 }.keys
            val followAlbums = albumRepository.upcomingByArtistIds(
                (followedArtistIds + frequentArtistIds).distinct(),
            ).getOrDefault(emptyList())
            // Skips the presave query when there are no upcoming albums.
            val presaved = if (followAlbums.isEmpty()) {
                emptySet()
            } else {
                presaveRepository.presavedAmong(requester, followAlbums.map { album -> album.id })
                    .getOrDefault(emptySet())
            }
            _uiState.update { state ->
                state.copy(upcomingReleases = followAlbums, presavedAlbumIds = presaved)
            }
        }
    }

    /** 0 from someone the user follows, 1 from a genre they lean toward, 2 otherwise. */
    private fun tier(followed: Set<String>, preferredGenres: Set<String>, artistId: String?, genre: String?): Int = when {
        artistId != null && artistId in followed -> 0
        // A null genre gives null, which the String set never contains, so the item falls to tier
        // 2.
        genre?.trim()?.lowercase() in preferredGenres -> 1
        else -> 2
    }

    fun togglePresave(albumId: String) {
        val userId = userId ?: return
        // Membership is read once, before the update, so the state change and the repository call
        // agree: an album in the set is removed and unpresaved, otherwise added and presaved.
        val isPresaved = albumId in _uiState.value.presavedAlbumIds
        _uiState.update { state ->
            state.copy(
                presavedAlbumIds = if (isPresaved) state.presavedAlbumIds - albumId
                else state.presavedAlbumIds + albumId
            )
        }
        // The set has already changed, so the UI shows the toggle before this call runs.
        viewModelScope.launch {
            if (isPresaved) {
                presaveRepository.remove(userId, albumId)
            } else {
                presaveRepository.presave(userId, albumId)
            }
        }
    }

    private fun loadDiscoverySections() {
        viewModelScope.launch {
            // Each section is best-effort: a failed query leaves its state unchanged.
            genreArtRepository.all().onSuccess { images ->
                _uiState.update { it.copy(genreArt = images) }
            }
            // Each query starts only after the previous one has finished.
            feedRepository.mostPlayed(FALLBACK_POOL).onSuccess { songs ->
                _uiState.update { it.copy(popularSongs = songs) }
            }
            feedRepository.topArtists(FALLBACK_POOL).onSuccess { artists ->
                _uiState.update {
                    // Only artists with at least one follower are shown.
                    it.copy(topArtists = artists.filter { artist -> artist.followerCount > 0L })
                }
            }
            feedRepository.featuredCandidates().onSuccess { candidates ->
                val featured = FeaturedRotation.pick(candidates, _uiState.value.sessionSeed + 1L)
                _uiState.update { it.copy(featured = featured) }
            }
            albumRepository.latest().onSuccess { albums ->
                _uiState.update { it.copy(newAlbums = albums) }
            }
            feedRepository.topSongsThisWeek().onSuccess { chart ->
                _uiState.update {
                    // All three chart lists are set in one update, so observers never see songs
                    // from one chart with another chart's plays or ranks.
                    it.copy(
                        weeklyChart = chart.songs,
                        weeklyPlayCounts = chart.plays,
                        weeklyPreviousRanks = chart.previousRanks,
                    )
                }
            }
            loadPlaylistShelf()
        }
    }

    /**
     * Loads the playlist shelves: official and featured playlists first, then the popular shelf ranked
     * by saves. If the save ranking fails, falls back to trending plays, backfilled with random public
     * playlists when fewer than four are found. Save counts cover the popular and featured playlists.
     */
    private fun loadPlaylistShelf() {
        viewModelScope.launch {
            playlistRepository.officialPlaylists().fold(
                onSuccess = { playlists ->
                    _uiState.update { it.copy(officialPlaylists = playlists) }
                },
                onFailure = { /* official shelf keeps its previous value */ }
            )

            // Featured must be stored before the popular step, because save counts read
            // featuredPlaylists from the current state. If this call fails, the counts cover the
            // previous featured list.
            playlistRepository.featuredPlaylists().fold(
                onSuccess = { playlists ->
                    _uiState.update { it.copy(featuredPlaylists = playlists) }
                },
                onFailure = { /* featured shelf keeps its previous value */ }
            )
            refreshPlaylistPreviews()

            var popularPlaylists = emptyList<Playlist>()
            var popularLoaded = false

            // Most popular by saves; on failure fall through to play-trending below.
            playlistSaves.popular(12).fold(
                onSuccess = { ids ->
                    val byId = playlistRepository.publicPlaylistsByIds(ids).getOrNull().orEmpty()
                        .associateBy { it.id }
                    popularPlaylists = ids.mapNotNull { byId[it] }
                    popularLoaded = true
                },
                onFailure = { /* fall through to play-trending below */ }
            )

            if (popularLoaded) {
                if (popularPlaylists.isNotEmpty()) {
                    val featuredIds = _uiState.value.featuredPlaylists.map { it.id }
                    // distinct drops a playlist that is both popular and featured. For example,
                    // popular [a,b] and featured [b,c] give [a,b,c].
                    val ids = (popularPlaylists.map { it.id } + featuredIds).distinct()
                    val counts = playlistSaves.saveCounts(ids).getOrNull().orEmpty()
                    _uiState.update {
                        it.copy(popularPlaylists = popularPlaylists, playlistSaveCounts = counts, playlistsAreTrending = false)
                    }
                    refreshPlaylistPreviews()
                } else {
                    // A ranking that succeeds but matches no playlists clears the shelf and leaves
                    // the save counts and the trending flag unchanged.
                    _uiState.update { it.copy(popularPlaylists = emptyList()) }
                }
                return@launch
            }

            // Fallback: most-played playlists, backfilled with random public playlists when fewer than four.
            val trended = playlistSaves.trending().getOrNull().orEmpty()
            popularPlaylists = if (trended.isEmpty()) {
                emptyList()
            } else {
                val byId = playlistRepository.publicPlaylistsByIds(trended).getOrNull().orEmpty()
                    .associateBy { it.id }
                trended.mapNotNull { byId[it] }
            }
            // For example, three trending playlists give a false flag, so up to twelve random
            // picks from the first forty public playlists are added.
            val hasFullShelf = popularPlaylists.size >= 4

            val backfill = if (hasFullShelf) {
                emptyList()
            } else {
                playlistRepository.publicPlaylists(limit = 40).getOrNull().orEmpty()
                    .shuffled()
                    .take(12)
            }
            if (!hasFullShelf) {
                // distinctBy keeps the first occurrence, so trending playlists stay in front.
                // Three trending plus twelve backfill with one duplicate gives fourteen, trimmed
                // to twelve.
                popularPlaylists = (popularPlaylists + backfill).distinctBy { it.id }.take(12)
            }
            // An empty result returns without writing, so the previous popular shelf stays.
            if (popularPlaylists.isEmpty()) return@launch

            // Save counts cover the popular and the featured playlists.
            val featuredIds = _uiState.value.featuredPlaylists.map { it.id }
            val ids = (popularPlaylists.map { it.id } + featuredIds).distinct()
            val counts = playlistSaves.saveCounts(ids).getOrNull().orEmpty()
            _uiState.update {
                it.copy(popularPlaylists = popularPlaylists, playlistSaveCounts = counts, playlistsAreTrending = hasFullShelf)
            }
            refreshPlaylistPreviews()
        }
    }

    /** (Re)fetch metadata for playlists referenced anywhere on Browse and not in the cache. */
    private fun refreshPlaylistPreviews() {
        viewModelScope.launch {
            // The state is read when the coroutine runs, so ids added after that are left for the
            // next call.
            val current = _uiState.value
            // Ids from all four sections are merged, deduplicated and checked against the cache,
            // so a playlist listed in both featured and popular is requested once.
            val ids = (current.officialPlaylists + current.featuredPlaylists +
                current.popularPlaylists + current.explorePlaylists)
                .map { it.id }
                .distinct()
                .filter { it !in current.playlistPreviews }
            if (ids.isEmpty()) return@launch
            // Fetched previews are added to the existing map; on failure nothing changes, so those
            // ids are requested again on the next call.
            playlistRepository.previews(ids).onSuccess { fetched ->
                _uiState.update { it.copy(playlistPreviews = it.playlistPreviews + fetched) }
            }
        }
    }

    private fun loadSavedPlaylists(userId: String) {
        viewModelScope.launch(sessionJob) {
            // A successful load replaces the whole saved set; a failure keeps the current one.
            playlistSaves.savedPlaylistIds(userId).onSuccess { ids ->
                _uiState.update { it.copy(savedPlaylistIds = ids.toSet()) }
            }
        }
    }

    /** Optimistic save/unsave; rolled back if the server rejects it. */
    fun toggleSavePlaylist(playlistId: String) {
        val userId = userId ?: return
        // Read before the flip, wasSaved picks both the server call and which way a rollback goes.
        val wasSaved = playlistId in _uiState.value.savedPlaylistIds
        _uiState.update { state ->
            state.copy(
                savedPlaylistIds = if (wasSaved) state.savedPlaylistIds - playlistId
                else state.savedPlaylistIds + playlistId,
            )
        }
        viewModelScope.launch {
            val result = if (wasSaved) playlistSaves.unsave(userId, playlistId)
            else playlistSaves.save(userId, playlistId)
            // The rollback adds or removes only this id against the current state, so toggles of
            // other playlists made meanwhile survive.
            result.onFailure {
                // Roll back the optimistic toggle.
                _uiState.update { state ->
                    state.copy(
                        savedPlaylistIds = if (wasSaved) state.savedPlaylistIds + playlistId
                        else state.savedPlaylistIds - playlistId,
                    )
                }
            }
        }
    }

    private fun loadFeed() {
        // Loading is set and the old error cleared before the request, and both outcomes set
        // loading back to false.
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            feedRepository.latestSongs()
                .onSuccess { songs ->
                    _uiState.update { it.copy(feedSongs = songs, isLoading = false) }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = ErrorMessages.friendly(error, "Could not load songs."),
                        )
                    }
                }
        }
    }

    private fun loadLikes() {
        val userId = userId ?: return
        LikeStore.ensureLoaded(userId, viewModelScope)
    }

    private fun loadRecommendations() {
        val userId = userId ?: return
        viewModelScope.launch(sessionJob) {
            // Liked ids are read once, when this coroutine runs, so recommendations use whatever
            // LikeStore holds at that moment.
            val recs = recommendationEngine.build(userId, LikeStore.likedSongIds.value)
            _uiState.update { it.copy(recommendations = recs) }
        }
        // Called right after the launch, without waiting for the recommendations.
        loadMadeForYou()
    }

    private fun loadStarter() {
        val userId = userId ?: return
        viewModelScope.launch(sessionJob) {
            // Bounded warm-up before the starter picks are computed.
            withTimeoutOrNull(4_000) { starterWarmup.request() }
            val (items, personalized) = starterPicks(userId)
            val isNew = isNewListener(userId)
            _uiState.update {
                it.copy(starterSongs = items, starterLoaded = true, isNewListener = isNew, starterIsPersonal = personalized)
            }
        }
    }


    /**
     * A listener counts as new when they have no likes, fewer than three plays
     * and no followed artists. Any failed lookup counts as not new.
     */
    private suspend fun isNewListener(userId: String): Boolean {
        // Any like means the listener is not new.
        if (LikeStore.likedSongIds.value.isNotEmpty()) return false
        // Treat “fewer than three plays AND no follows” as new.
        val recent = listeningEvents.playHistory(userId, limit = 3).getOrNull() ?: return false
        // The lookup asks for only three plays, so a full page of three is enough to rule the
        // listener out.
        if (recent.size >= 3) return false
        val followed = followRepository.followedArtistIds(userId).getOrNull() ?: return false
        return followed.isEmpty()
    }

    private suspend fun starterPicks(userId: String): Pair<List<StarterItem>, Boolean> {
        val songs = mutableListOf<SongWithArtist>()
        val returning = returningPicks(userId)
        addNewSongs(songs, returning)
        val isReturning = returning.size >= 3
        // Later sources are consulted only while fewer than six songs are held; for example, four
        // returning songs still pull in first-run picks.
        if (songs.size < STARTER_MIN) addNewSongs(songs, firstRunPicks(userId))
        if (songs.size < STARTER_MIN) addNewSongs(songs, feedRepository.mostPlayed(limit = STARTER_POOL).getOrDefault(emptyList()).shuffled())
        if (songs.size < STARTER_MIN) addNewSongs(songs, feedRepository.latestSongs(limit = STARTER_POOL).getOrDefault(emptyList()))
        val topSongs = songs.take(STARTER_SONGS)
        return collapseToRecords(topSongs) to isReturning
    }

    /**
     * Because seen.add returns false for an id already present, this also drops repeats inside the
     * source while keeping first-seen order.
     */
    private fun addNewSongs(target: MutableList<SongWithArtist>, source: List<SongWithArtist>) {
        val seen = target.mapTo(mutableSetOf()) { it.id }
        target += source.filter { seen.add(it.id) }
    }

    /**
     * Group a run of ranked songs into album cards: a song whose parent album is
     * known (one album fetch for all of them) becomes one Record card for the whole
     * release; a song without a known album stays a Track card. Order is the input
     * order, deduped.
     */
    private suspend fun collapseToRecords(songs: List<SongWithArtist>): List<StarterItem> {
        val albumIds = songs.mapNotNull { it.albumId }.distinct()
        val albums = if (albumIds.isEmpty()) emptyMap()
        else albumRepository.byIds(albumIds).getOrDefault(emptyList()).associateBy { it.id }
        val seen = mutableSetOf<String>()
        return songs.mapNotNull { song ->
            val album = song.albumId?.let(albums::get)
            if (album == null) StarterItem.Track(song)
            else if (seen.add(album.id)) StarterItem.Record(album) else null
        }
    }

    private suspend fun returningPicks(userId: String): List<SongWithArtist> {
        val likedIds = LikeStore.likedSongIds.value
        val events = listeningEvents.playHistory(userId, limit = 300).getOrDefault(emptyList())
        // Counts span the last 300 events, so "played more than once" is judged only within that
        // window.
        val counts = events.groupingBy { it.songId }.eachCount()
        // Played songs that are liked or were played more than once, in history order.
        val recentMultiPlayed = events
            .map { it.songId }
            .distinct()
            .filter { it in likedIds || (counts[it] ?: 0) > 1 }
        // Liked songs missing from the recent history follow the history-based songs, in random
        // order.
        val recentLikes = likedIds.filterNot { it in recentMultiPlayed }.shuffled()
        val ids = (recentMultiPlayed + recentLikes).take(40)
        if (ids.isEmpty()) return emptyList()
        val songs = feedRepository.songsByIds(ids).getOrDefault(emptyList())
        val byId = songs.associateBy { it.id }
        // Walking ids restores their ranked order whatever order the fetch returns, and skips ids
        // it did not return.
        return ids.mapNotNull { byId[it] }.take(12)
    }


    /**
     * Picks up to 12 songs from the first three non-blank favourite genres, taking 20 per genre
     * and removing duplicate ids. A failed profile or genre fetch contributes nothing, and having
     * no genres gives an empty list. For example, three genres give at most 60 candidates before
     * the shuffle.
     */
    private suspend fun firstRunPicks(userId: String): List<SongWithArtist> {
        val genres = profileRepository.getProfile(userId).getOrNull()?.favouriteGenres
            ?.filter { it.isNotBlank() }.orEmpty()
        if (genres.isEmpty()) return emptyList()
        val pool = genres.take(STARTER_GENRES).flatMap { genre ->
            feedRepository.songsByGenre(genre, limit = 20).getOrNull().orEmpty()
        }.distinctBy { it.id }
        return pool.shuffled().take(STARTER_SONGS)
    }

    private fun loadSuggestedArtists() {
        val userId = userId ?: return
        viewModelScope.launch(sessionJob) {
            val profile = profileRepository.getProfile(userId).getOrNull()
            val ownArtistId = feedRepository.artistByUserId(userId).getOrNull()?.id
            val suggestions = recommendationEngine.artistsToFollow(
                userId,
                LikeStore.likedSongIds.value,
                profile?.favouriteGenres.orEmpty(),
                ownArtistId,
            )
            // Followed ids are fetched after the suggestions so that both land in one state
            // update. A failed fetch yields an empty set.
            val followed = followRepository.followedArtistIds(userId).getOrNull().orEmpty()
            _uiState.update { it.copy(suggestedArtists = suggestions, followedArtistIds = followed.toSet()) }
        }
    }

    fun toggleFollowSuggested(artistId: String) {
        val userId = userId ?: return
        // Captured before the state update so that the launched call and any rollback both act on
        // the original follow status.
        val currentlyFollowing = _uiState.value.followedArtistIds.contains(artistId)
        _uiState.update { state ->
            state.copy(
                followedArtistIds = if (currentlyFollowing) state.followedArtistIds - artistId
                else state.followedArtistIds + artistId,
            )
        }
        viewModelScope.launch {
            val result = if (currentlyFollowing) {
                followRepository.unfollow(userId, artistId)
            } else {
                followRepository.follow(userId, artistId)
            }
            // On failure the change is reversed, adding the id back or removing it, and the error
            // message falls back to fixed text.
            if (result.isFailure) {
                _uiState.update { state ->
                    state.copy(
                        followedArtistIds = if (currentlyFollowing) state.followedArtistIds + artistId
                        else state.followedArtistIds - artistId,
                        errorMessage = result.exceptionOrNull()?.message ?: "Could not update follow",
                    )
                }
            }
        }
    }


    private fun loadMadeForYou() {
        val userId = userId ?: return
        val store = playlistStore ?: return
        viewModelScope.launch(sessionJob) { loadMadeForYouPlaylists(store, userId) }
    }


    fun attachPlaylistStore(store: GeneratedPlaylistStore) {
        // The identity check stops re-attaching the same store from reloading the playlists.
        if (playlistStore === store) return
        playlistStore = store
        loadMadeForYou()
    }


    fun allSongsForShuffle(): List<SongWithArtist> {
        val state = _uiState.value
        // The order sets priority, so a song in both recent and popular keeps its recent position.
        // At most 60 songs remain after deduplication.
        return (state.recentSongs + state.followingSongs + state.feedSongs + state.popularSongs)
            .distinctBy { it.id }
            .take(60)
    }

    fun onQueryChange(query: String) {
        _uiState.update { it.copy(query = query) }
        // Cancelling the previous job means only a query left unchanged for 300 ms reaches
        // runSearch.
        searchJob?.cancel()
        // A blank query clears the results immediately instead of searching.
        if (query.isBlank()) {
            _uiState.update {
                it.copy(
                    searchSongs = emptyList(), artists = emptyList(), searchPlaylists = emptyList(),
                )
            }
            return
        }
        // Debounce typing before searching.
        searchJob = viewModelScope.launch {
            delay(SEARCH_DEBOUNCE_MS)
            runSearch(query)
        }
    }


    fun attachRecentSearches(store: RecentSearches) {
        recentSearches = store
        _uiState.update { it.copy(recentSearches = store.load()) }
    }


    fun onRecentSearchRemoved(entry: RecentSearchEntry) {
        val store = recentSearches ?: return
        val updated = store.remove(entry)
        // A null result from remove leaves the displayed list unchanged.
        if (updated != null) {
            _uiState.update { it.copy(recentSearches = updated) }
        }
    }


    /** Records a song the user opened into the recent searches. No-op without a recent-search store. */
    fun rememberOpenedSong(song: SongWithArtist) {
        val rs = recentSearches ?: return
        // remember returns the list to show, or null, in which case the state is left unchanged.
        val updated = rs.remember(
            RecentSearchEntry(
                song.title,
                RecentSearchKind.SONG,
                song.artworkPath,
                song.artist?.artistName?.let { "Song · $it" } ?: "Song",
                song.id,
            ),
        ) ?: return
        _uiState.update { it.copy(recentSearches = updated) }
    }

    /** Records an artist the user opened into the recent searches. No-op without a recent-search store. */
    fun rememberOpenedArtist(artist: ArtistSummary) {
        val rs = recentSearches ?: return
        val updated = rs.remember(
            RecentSearchEntry(
                artist.artistName,
                RecentSearchKind.ARTIST,
                artist.avatarPath,
                "Artist",
                artist.id,
            ),
        ) ?: return
        _uiState.update { it.copy(recentSearches = updated) }
    }

    /** Applies an Explore filter and, unless it is ALL, loads its content. */
    fun onExploreFilterChange(filter: SearchFilter) {
        // Clearing the results and browsingTag ends any tag browsing, so a new filter never
        // briefly shows the previous filter's or tag's results.
        _uiState.update {
            it.copy(
                exploreFilter = filter,
                isBrowseLoading = filter != SearchFilter.ALL,
                browsingTag = null,
            )
        }
        // ALL is the default Explore view, so loading stays false and nothing is fetched.
        if (filter == SearchFilter.ALL) return
        viewModelScope.launch { exploreFilterLoad(filter) }
    }

    /** Sums per-song plays into per-album totals, fetches the top 40 by album id, and publishes them sorted desc. */
    private suspend fun loadTopAlbums() {
        // A failed feed fetch becomes an empty list, which then ends the method at the isEmpty
        // check.
        val feed = feedRepository.mostPlayed(200).getOrElse { emptyList() }
        // Songs without an albumId are dropped. For example, plays of 5 and 3 on album A and 4 on
        // album B give {A=8, B=4}, ordered A then B.
        val totals = feed
            .mapNotNull { s -> s.albumId?.let { it to s.playCount } }
            .groupBy({ it.first }, { it.second })
            .mapValues { (_, plays) -> plays.sum() }
        val albumIds = totals.entries.sortedByDescending { it.value }.map { it.key }.take(40)
        if (albumIds.isEmpty()) return
        // If byIds fails, the previous topAlbums stay. Albums it does not return are skipped while
        // play order is kept, and topAlbumPlays still holds totals for every album, not only the
        // top 40.
        val albums = albumRepository.byIds(albumIds).getOrElse { return }
        val byId = albums.associateBy { it.id }
        _uiState.update { realized ->
            realized.copy(
                exploreTopAlbums = albumIds.mapNotNull { byId[it] },
                exploreTopAlbumPlays = totals,
            )
        }
    }

    /** Finds public playlists that contain any of this genre's songs, capped to 12, and publishes only if the same genre is still selected. */
    private suspend fun loadGenrePlaylists(gid: String, songIds: List<String>) {
        // The 12 ids are taken before public playlists are looked up, so fewer than 12 may be
        // published.
        val containing = playlistRepository.playlistsContaining(songIds).getOrElse { emptyList() }
            .take(12)
        if (containing.isEmpty()) return
        val lists = playlistRepository.publicPlaylistsByIds(containing).getOrElse { return }
        val byId = lists.associateBy { it.id }
        _uiState.update { realized ->
            // Drop a stale load if the user opened a different genre meanwhile.
            if (realized.browsingGenre == gid) {
                // The order from playlistsContaining is kept, and ids that were not returned as
                // public playlists are dropped.
                realized.copy(genrePlaylists = containing.mapNotNull { byId[it] })
            } else {
                realized
            }
        }
    }

    /** Browses a tag: loads the songs carrying it. */
    fun onTagSelected(tag: String?) {
        // Choosing a tag resets the filter to ALL and clears tagSongs; a null tag only leaves tag
        // browsing.
        _uiState.update {
            it.copy(
                exploreFilter = SearchFilter.ALL,
                isBrowseLoading = tag != null,
                browsingTag = tag,
                tagSongs = emptyList(),
            )
        }
        if (tag == null) return
        viewModelScope.launch {
            // If the lookup fails, tagSongs stays empty, but the loading flag below is still
            // cleared.
            tagRepository.songsWithTag(tag = tag).onSuccess { songs ->
                _uiState.update {
                    if (it.browsingTag == tag) it.copy(tagSongs = songs) else it
                }
            }
            // The browsingTag check keeps this older request from clearing a newer tag's loading
            // flag.
            _uiState.update {
                if (it.browsingTag == tag) it.copy(isBrowseLoading = false) else it
            }
        }
    }


    fun onGenreSelected(genre: String?) {
        _uiState.update {
            it.copy(
                exploreFilter = SearchFilter.ALL,
                isBrowseLoading = genre != null,
                browsingGenre = genre,
                genreSongs = emptyList(),
                genreAlbums = emptyList(),
                genreAlbumsLoaded = false,
                genrePlaylists = emptyList(),
            )
        }
        // A null genre ends browsing: the reset above has already set isGenreLoading to false, and
        // nothing is fetched.
        val next = genre ?: return

        // Results are only applied while the user is still browsing the same genre.
        viewModelScope.launch {
            feedRepository.songsByGenre(next).onSuccess { songs ->
                _uiState.update {
                    // Example: the user picks Rock, then Jazz, before the Rock songs return;
                    // browsingGenre is Jazz, so the Rock result is dropped.
                    if (it.browsingGenre == next) it.copy(genreSongs = songs) else it
                }
                // Playlists load only after songs succeed, because they use the song ids.
                loadGenrePlaylists(next, songs.map { it.id })
            }
            // This runs even when the song lookup fails, so the loading flag is always cleared.
            _uiState.update {
                if (it.browsingGenre == next) it.copy(isBrowseLoading = false) else it
            }
        }

        viewModelScope.launch {
            // A failed lookup keeps the current albums, which are empty after the reset, but still
            // marks albums as loaded.
            val albums = albumRepository.byGenre(next).getOrNull()
            _uiState.update {
                if (it.browsingGenre == next) {
                    it.copy(
                        genreAlbums = albums ?: it.genreAlbums,
                        genreAlbumsLoaded = true,
                    )
                } else {
                    it
                }
            }
        }
    }

    fun clearRecentSearches() {
        recentSearches?.clear()?.let { cleared ->
            _uiState.update { it.copy(recentSearches = cleared) }
        }
    }

    private fun runSearch(query: String) {
        recentSearches?.remember(query)?.let { updated ->
            _uiState.update { it.copy(recentSearches = updated) }
        }
        _uiState.update { it.copy(errorMessage = null) }

        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            // The lookups run one after another, so the results appear only after all four finish.
            val songsResult = feedRepository.searchSongs(query)
            val albumsResult = albumRepository.search(query)
            val artistsResult = feedRepository.searchArtists(query)
            val playlistsResult = playlistRepository.searchPlaylists(query)
            // Only song or artist failures show as an error. Album and playlist failures just
            // appear as empty lists.
            val firstError = songsResult.exceptionOrNull() ?: artistsResult.exceptionOrNull()

            _uiState.update {
                it.copy(
                    searchSongs = songsResult.getOrDefault(emptyList()),
                    searchAlbums = albumsResult.getOrDefault(emptyList()),
                    artists = artistsResult.getOrDefault(emptyList()),
                    searchPlaylists = playlistsResult.getOrDefault(emptyList()),
                    errorMessage = firstError?.message
                )
            }
        }
    }

    fun toggleLike(songId: String) {
        LikeStore.toggle(songId, viewModelScope)
    }

    /**
     * This and the next two helpers turn a stored path into a public URL, each from its own
     * storage.
     */
    fun artworkUrl(path: String): String = artworkStorage.publicUrl(path)

    fun artistImageUrl(path: String): String = artistImageStorage.publicUrl(path)

    fun genreArtUrl(path: String): String = genreArtStorage.publicUrl(path)


    /** Loads fresh data for the chip the user just tapped, then clears the explore loading flag. */
    private suspend fun exploreFilterLoad(filter: SearchFilter) {
        // The calls in each branch run one after another; a failed load leaves that list as it was
        // and does not stop the next load.
        when (filter) {
            // These chips have nothing to fetch here; only the loading flag below is cleared.
            SearchFilter.ALL, SearchFilter.LISTENERS -> Unit
            SearchFilter.SONGS -> {
                feedRepository.latestSongs().onSuccess { r ->
                    _uiState.update { it.copy(exploreSongs = r) }
                }
                feedRepository.mostPlayed(40).onSuccess { r ->
                    _uiState.update { it.copy(exploreTopSongs = r) }
                }
            }
            SearchFilter.ARTISTS -> {
                feedRepository.topArtists(40).onSuccess { r ->
                    _uiState.update { it.copy(exploreArtists = r) }
                }
            }
            SearchFilter.ALBUMS -> {
                albumRepository.latest(40).onSuccess { r ->
                    _uiState.update { it.copy(exploreAlbums = r) }
                }
                loadTopAlbums()
            }
            SearchFilter.PLAYLISTS -> {
                // Prefer the save-ranked ids, keeping their order; if that lookup fails, fall back
                // to the public playlist feed. Previews refresh for both on success.
                val topIds = playlistSaves.newest(40).getOrNull()
                val r = topIds?.let { ids ->
                    playlistRepository.publicPlaylistsByIds(ids).map { rows ->
                        val byId = rows.associateBy { it.id }
                        // Ids with no returned row are dropped rather than failing the whole list.
                        ids.mapNotNull { byId[it] }
                    }
                } ?: playlistRepository.publicPlaylists(40)
                r.onSuccess { list ->
                    _uiState.update { it.copy(explorePlaylists = list) }
                    refreshPlaylistPreviews()
                }
            }
        }
        // Runs after every branch, whether or not its loads succeeded.
        _uiState.update { it.copy(isBrowseLoading = false) }
    }

    /**
     * Shows the stored Made For You playlists at once, then chooses and stores a fresh set when
     * they are missing or stale.
     */
    private suspend fun loadMadeForYouPlaylists(store: GeneratedPlaylistStore, userId: String) {
        val stored = store.load(userId)
        if (stored.isNotEmpty()) {
            val shown = generatedPlaylists.hydrate(stored)
            _uiState.update { it.copy(madeForYou = shown) }
        }
        if (stored.isNotEmpty() && !store.isStale(stored)) return
        val fresh = generatedPlaylists.chooseFor(userId)
        if (fresh.isEmpty()) return
        store.save(userId, fresh)
        val shown = generatedPlaylists.hydrate(fresh)
        _uiState.update { it.copy(madeForYou = shown) }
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
