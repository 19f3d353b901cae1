/*
 * Drives the artist page by loading an artist's header, catalogue and owner details into one
 * `ArtistPageUiState` flow that the screen reads through `uiState`. `open` must come first: it
 * stores the viewer and artist ids, resets the state and starts `load`. `load` writes the header
 * in one update, subscribes to feed change events that reload the catalogue, then fills the
 * secondary sections in parallel. Follow, block and like actions change the same state, some
 * optimistically with rollback. The file ends with helpers that format play counts and turn ISO
 * timestamps into years or epoch milliseconds.
 */
package com.torrador.app.artist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.album.AlbumRepository
import com.torrador.app.data.DataErrors
import com.torrador.app.data.storage.ImageStorage
import com.torrador.app.listen.AlsoOnRepository
import com.torrador.app.listen.ListenPlatforms
import com.torrador.app.playlist.PlaylistRepository
import com.torrador.app.profile.ListenerRepository
import com.torrador.app.profile.ProfileRepository
import com.torrador.app.social.BlockStore
import com.torrador.app.social.FollowRepository
import com.torrador.app.social.LikeRepository
import com.torrador.app.social.LikeStore
import com.torrador.app.song.FeedRepository
import com.torrador.app.song.SongWithArtist
import com.torrador.app.song.Timestamps
import com.torrador.app.ui.components.ArtistRole
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Every dependency has a default, so the model can be built with no arguments; the three
 * `ImageStorage` instances back `artworkUrl`, `backgroundUrl` and `artistImageUrl` respectively.
 */
class ArtistPageViewModel(
    private val feedRepository: FeedRepository = FeedRepository(),
    private val albumRepository: AlbumRepository = AlbumRepository(),
    private val followRepository: FollowRepository = FollowRepository(),
    private val likeRepository: LikeRepository = LikeRepository(),
    private val playlistRepository: PlaylistRepository = PlaylistRepository(),
    private val profileRepository: ProfileRepository = ProfileRepository(),
    private val listenerRepository: ListenerRepository = ListenerRepository(),
    private val artistRepository: ArtistRepository = ArtistRepository(),
    private val alsoOnRepository: AlsoOnRepository = AlsoOnRepository(),
    private val artworkStorage: ImageStorage = ImageStorage("song-artwork"),
    private val backgroundStorage: ImageStorage = ImageStorage("backgrounds"),
    private val artistImageStorage: ImageStorage = ImageStorage("avatars"),
) : ViewModel() {

    /**
     * All writes go through `update` or a whole-value reset, so coroutines finishing in any order
     * only replace the fields they copy.
     */
    private val _uiState = MutableStateFlow(ArtistPageUiState())
    val uiState: StateFlow<ArtistPageUiState> = _uiState.asStateFlow()

    /**
     * Set by `open` and cleared by `clear`; while null, `refresh` and `toggleFollow` return
     * without doing anything.
     */
    private var userId: String? = null
    private var artistId: String? = null
    /**
     * Cancelled at the start of every `load` so a slower, older load cannot overwrite the state of
     * a newer one.
     */
    private var loadJob: Job? = null
    /**
     * Holds the single feed-change subscription; `watch` replaces it and `clear` cancels it.
     */
    private var liveJob: Job? = null

    init {
        viewModelScope.launch {
            // Every emission replaces `likedSongIds` wholesale, so it also overrides the set that
            // `load` fetched for the viewer.
            LikeStore.likedSongIds.collect { ids ->
                _uiState.update { it.copy(likedSongIds = ids) }
            }
        }
        viewModelScope.launch {
            BlockStore.blockedIds.collect { blocked ->
                val owner = _uiState.value.ownerUserId
                // Emissions that arrive before `load` has learned the owner are ignored; `load`
                // covers that gap by reading `BlockStore.isBlocked` directly.
                if (owner != null) {
                    _uiState.update { it.copy(isBlocked = owner in blocked) }
                }
            }
        }
    }

    fun open(userId: String, artistId: String) {
        this.userId = userId
        this.artistId = artistId
        // The state is reset before loading so the previous artist's data never shows under the
        // new ids.
        _uiState.value = ArtistPageUiState()
        load(userId, artistId)
    }

    fun refresh() {
        val uid = userId ?: return
        val aid = artistId ?: return
        _uiState.update { it.copy(isRefreshing = true) }
        // `keepCounts` skips resetting `guestAlbumsLoaded`, so the current page stays visible
        // while the reload runs; `load` clears `isRefreshing` when the header arrives.
        load(uid, aid, keepCounts = true)
    }

    private fun watch(artistId: String, ownerUserId: String?) {
        // Only one subscription runs at a time. It lives in `viewModelScope` rather than in
        // `loadJob`, so a new load does not stop it; only `watch` or `clear` does.
        liveJob?.cancel()
        liveJob = viewModelScope.launch {
            FeedEvents.changes.collect {
                reloadCatalogue(artistId)
            }
        }
    }

    private suspend fun reloadCatalogue(artistId: String) {
        val songs = feedRepository.songsByArtist(artistId).getOrNull()
        val albums = albumRepository.byArtist(artistId).getOrNull()
        // If both fetches fail, the state is left untouched; if only one fails, that section keeps
        // its previous value.
        if (songs == null && albums == null) return
        _uiState.update { state ->
            val fresh = songs ?: state.songs
            state.copy(
                songs = fresh,
                popularSongs = fresh.filter { it.playCount > 0 }.sortedByDescending { it.playCount },
                albums = albums ?: state.albums,
            )
        }
        // Guest albums are recomputed only when the song fetch succeeded.
        songs?.let { loadGuestAlbums(artistId, it) }
    }

    private fun load(uid: String, artistId: String, keepCounts: Boolean = false) {
        BlockStore.ensureLoaded(uid, viewModelScope)
        loadJob?.cancel()
        if (!keepCounts) {
            _uiState.update { it.copy(guestAlbumsLoaded = false) }
        }
        loadJob = viewModelScope.launch {
            // These calls run one after another. Only the artist and song results can produce an
            // error message; follow and like failures fall back to false, 0 or empty.
            val artistResult = feedRepository.artistById(artistId)
            val songsRes = feedRepository.songsByArtist(artistId)
            val albumsRes = albumRepository.byArtist(artistId)
            val isFollowing = followRepository.isFollowing(uid, artistId).getOrNull() ?: false
            val followerCount = followRepository.followerCount(artistId).getOrNull() ?: 0L
            val likedIds = likeRepository.likedSongIds(uid).getOrNull() ?: emptyList()

            val listenerId = artistResult.getOrNull()?.userId
            // The following count belongs to the owning user, so it stays 0 when the artist has no
            // `userId`.
            val followingCount = listenerId?.let { followRepository.followingCount(it).getOrNull() } ?: 0L

            _uiState.update {
                it.copy(
                    artist = artistResult.getOrNull(),
                    songs = songsRes.getOrNull() ?: emptyList(),
                    popularSongs = (songsRes.getOrNull() ?: emptyList())
                        .filter { s -> s.playCount > 0 }
                        .sortedByDescending { s -> s.playCount },
                    albums = albumsRes.getOrNull() ?: emptyList(),
                    isFollowing = isFollowing,
                    followerCount = followerCount,
                    likedSongIds = likedIds.toSet(),
                    ownerUserId = listenerId,
                    followingCount = followingCount,
                    isOwnPage = listenerId == uid,
                    isBlocked = BlockStore.isBlocked(listenerId),
                    isLoading = false,
                    isRefreshing = false,
                    errorMessage = (artistResult.exceptionOrNull() ?: songsRes.exceptionOrNull())?.let { e ->
                        DataErrors.message(e, "This artist is no longer available.")
                    },
                    isOffline = DataErrors.isOffline(artistResult.exceptionOrNull() ?: songsRes.exceptionOrNull()),
                )
            }

            // The subscription starts only after the header has been written, so the first reload
            // never races the initial fill.
            watch(artistId, listenerId)

            // Secondary sections load in parallel once the header is shown.
            coroutineScope {
                // `coroutineScope` waits for all of these children, and cancelling `loadJob`
                // cancels them too.
                launch {
                    loadMutualFollowers(artistId, isOwnPage = listenerId == uid)
                }
                launch {
                    // Reuses the songs already fetched for the header instead of querying again.
                    loadGuestAlbums(artistId, songsRes.getOrNull() ?: emptyList())
                }
                launch {
                    // "Also on" chips; [ListenPlatforms.tidy] prepares the raw links for display.
                    val rawLinks = alsoOnRepository.forArtist(artistId)
                    _uiState.update { it.copy(listenLinks = ListenPlatforms.tidy(rawLinks)) }
                }
                // Owner details need a user id, so an artist without an owner gets none of the
                // owner sections.
                if (listenerId != null) {
                    launch {
                        loadOwnerDetail(listenerId)
                    }
                }
            }
        }
    }

    private suspend fun loadGuestAlbums(artistId: String, songs: List<SongWithArtist>) {
        // Keeps albums of songs credited to another `artistId`, deduplicated and without nulls.
        // For example, songs by B on album y, by B on y again, and by C with no album give [y].
        val guestAlbumIds = songs
            .filter { it.artistId != artistId }
            .mapNotNull { it.albumId }
            .distinct()
        if (guestAlbumIds.isEmpty()) {
            _uiState.update { it.copy(guestAlbums = emptyList(), guestAlbumsLoaded = true) }
            return
        }
        val albums = albumRepository.byIds(guestAlbumIds).getOrNull()
        // Marked loaded even when the fetch fails, in which case the earlier guest albums are
        // kept.
        _uiState.update { it.copy(guestAlbums = albums ?: it.guestAlbums, guestAlbumsLoaded = true) }
    }

    private suspend fun loadMutualFollowers(artistId: String, isOwnPage: Boolean) {
        // The viewer's own page never shows mutual followers.
        if (isOwnPage) {
            _uiState.update { it.copy(mutualFollowers = emptyList()) }
            return
        }
        followRepository.mutualFollowers(artistId).onSuccess { mutuals ->
            _uiState.update { it.copy(mutualFollowers = mutuals) }
        }
    }

    /**
     * Profile, playlists and liked songs load in sequence. Each failure skips only its own
     * section, except that a failed liked-ids fetch ends the method.
     */
    private suspend fun loadOwnerDetail(ownerId: String) {
        profileRepository.getProfile(ownerId).getOrNull()?.let { profile ->
            _uiState.update { state ->
                if (profile.accountType == "listener") {
                    // Uses the model's current `artistId`, which the listener sections later
                    // compare against the page's artist before writing.
                    artistId?.let { loadListenerSections(ownerId, it) }
                }
                state.copy(
                    isVerified = profile.isVerified,
                    foundingNumber = profile.foundingNumber,
                    memberSince = Timestamps.monthAndYear(profile.createdAt),
                    accountType = profile.accountType,
                    isStaff = profile.isStaff,
                    artistRole = ArtistRole.from(profile.artistRole),
                    backgroundPath = profile.background?.imagePath,
                    backgroundTone = profile.background?.tone ?: "dark",
                    spotlightSongId = profile.spotlightSongId,
                    spotlightAlbumId = profile.spotlightAlbumId,
                    socialLinks = profile.socialLinks,
                )
            }
        }
        playlistRepository.publicByUser(ownerId).onSuccess { playlists ->
            _uiState.update { it.copy(playlists = playlists) }
        }
        val likedIds = likeRepository.likedSongIds(ownerId).getOrNull() ?: return
        val songs = if (likedIds.isEmpty()) {
            emptyList()
        } else {
            val byId = feedRepository.songsByIds(likedIds).getOrNull().orEmpty().associateBy { it.id }
            // Keeps the owner's like order and drops ids with no fetched song: liked [s3, s1, s9]
            // with s1 and s3 found gives [s3, s1].
            likedIds.mapNotNull { byId[it] }
        }
        _uiState.update { it.copy(artistLikedSongs = songs) }
    }

    // Loads the listener sections (favourites, stats, top artists, recent plays);
    // each result is dropped if another artist page was opened meanwhile.
    private fun loadListenerSections(userId: String, artistId: String) {
        // The four sections load independently in `viewModelScope`, outside `loadJob`, so the
        // artist check inside each update is what stops stale writes.
        viewModelScope.launch {
            val favouriteIds = listenerRepository.favouriteSongIds(userId).getOrNull().orEmpty()
            // An empty or failed favourites fetch leaves the field as `open` reset it.
            if (favouriteIds.isEmpty()) return@launch
            val byId = feedRepository.songsByIds(favouriteIds).getOrNull().orEmpty().associateBy { it.id }
            _uiState.update { state ->
                if (state.artist?.id != artistId) return@update state
                state.copy(favouriteSongs = favouriteIds.mapNotNull { byId[it] })
            }
        }
        viewModelScope.launch {
            val stats = listenerRepository.stats(userId).getOrNull() ?: return@launch
            // A failed lookup of the top artist still stores the stats, with a null top artist.
            val topArtist = stats.topArtistId?.let { feedRepository.artistById(it).getOrNull() }
            _uiState.update { state ->
                if (state.artist?.id != artistId) return@update state
                state.copy(listenerStats = stats, topListenedArtist = topArtist)
            }
        }
        viewModelScope.launch {
            val topArtists = listenerRepository.topArtists(userId).getOrNull().orEmpty()
            if (topArtists.isEmpty()) return@launch
            val byId = feedRepository.artistsByIds(topArtists.map { it.artistId })
                .getOrNull().orEmpty().associateBy { it.id }
            val resolved = topArtists.mapNotNull { played ->
                byId[played.artistId]?.let { TopArtist(it, played.minutes, played.plays) }
            }
            _uiState.update { state ->
                if (state.artist?.id != artistId) return@update state
                state.copy(topArtists = resolved)
            }
        }
        viewModelScope.launch {
            val recentIds = listenerRepository.recentPlays(userId).getOrNull().orEmpty()
            if (recentIds.isEmpty()) return@launch
            val byId = feedRepository.songsByIds(recentIds).getOrNull().orEmpty().associateBy { it.id }
            _uiState.update { state ->
                if (state.artist?.id != artistId) return@update state
                state.copy(recentPlays = recentIds.mapNotNull { byId[it] })
            }
        }
    }

    fun selectTab(tab: ArtistTab) = _uiState.update { it.copy(selectedTab = tab) }

    fun toggleFollow() {
        val uid = userId ?: return
        val aid = artistId ?: return
        // The viewer cannot follow their own page.
        if (_uiState.value.isOwnPage) return
        val wasFollowing = _uiState.value.isFollowing
        _uiState.update {
            it.copy(
                isFollowing = !wasFollowing,
                followerCount = (it.followerCount + if (wasFollowing) -1 else 1).coerceAtLeast(0),
            )
        }
        viewModelScope.launch {
            val result = if (wasFollowing) followRepository.unfollow(uid, aid) else followRepository.follow(uid, aid)
            if (result.isFailure) {
                // Roll back if the request failed
                _uiState.update {
                    it.copy(
                        isFollowing = wasFollowing,
                        followerCount = (it.followerCount + if (wasFollowing) 1 else -1).coerceAtLeast(0),
                    )
                }
            }
        }
    }

    fun block(onDone: () -> Unit) {
        val ownerId = _uiState.value.ownerUserId ?: return
        // `isBlocking` stops a second request while one is in flight.
        if (_uiState.value.isOwnPage || _uiState.value.isBlocking) return
        val name = _uiState.value.artist?.artistName.orEmpty()
        _uiState.update { it.copy(isBlocking = true) }
        viewModelScope.launch {
            val result = BlockStore.block(ownerId, name)
            // A failure keeps the previous `isBlocked`; `onDone` runs only on success.
            _uiState.update { it.copy(isBlocking = false, isBlocked = result.isSuccess || it.isBlocked) }
            if (result.isSuccess) onDone()
        }
    }

    fun unblock() {
        val ownerId = _uiState.value.ownerUserId ?: return
        if (_uiState.value.isBlocking) return
        val name = _uiState.value.artist?.artistName.orEmpty()
        _uiState.update { it.copy(isBlocking = true) }
        viewModelScope.launch {
            val result = BlockStore.unblock(ownerId, name)
            // `isBlocked` turns false only when the request succeeds; unlike `block`, there is no
            // own-page check.
            _uiState.update { it.copy(isBlocking = false, isBlocked = it.isBlocked && result.isFailure) }
        }
    }

    fun toggleLike(songId: String) {
        // The state changes through the `LikeStore` collector in `init`, not here.
        LikeStore.toggle(songId, viewModelScope)
    }

    /**
     * Each helper resolves a path through its own storage instance and does not check whether the
     * path exists.
     */
    fun artworkUrl(path: String): String = artworkStorage.publicUrl(path)

    fun backgroundUrl(path: String): String = backgroundStorage.publicUrl(path)

    fun artistImageUrl(path: String): String = artistImageStorage.publicUrl(path)

    fun clear() {
        loadJob?.cancel()
        liveJob?.cancel()
        userId = null
        artistId = null
        // Stops the load and the feed subscription, forgets the ids and leaves a non-loading empty
        // state.
        _uiState.value = ArtistPageUiState(isLoading = false)
    }
}

/**
 * Returns null when `Timestamps.millisOrNull` gives null; the year is read in the device's default
 * time zone.
 */
internal fun yearOf(iso: String?): String? =
    com.torrador.app.song.Timestamps.millisOrNull(iso)?.let {
        java.time.Instant.ofEpochMilli(it)
            .atZone(java.time.ZoneId.systemDefault()).year.toString()
    }

/**
 * Compacts a raw play count into a readable string with one decimal at most:
 * 950 → "950", 1 234 → "1.2K", 12 000 → "12K", 1 500 000 → "1.5M".
 */
fun formatPlays(count: Long): String = when {
    // Exactly 1 000 000 gives 1.0, which `shorten` turns into "1", so the result is "1M"; 999 999
    // stays in the K branch as "999K".
    count >= 1_000_000L -> "${(count / 1_000_000.0).shorten()}M"
    count >= 1_000L      -> "${(count / 1_000.0).shorten()}K"
    else                 -> count.toString()
}

/**
 * `Locale.ROOT` keeps '.' as the decimal separator so that `removeSuffix(".0")` matches. Rounding
 * can cross ten: 9 960 gives 9.96, which formats as "10.0" and then "10".
 */
private fun Double.shorten(): String {
    // Drop the fraction once it reaches two digits (10K, 100K, …) and keep one digit otherwise.
    val pretty = if (this >= 10.0) this.toInt().toString() else "%.1f".format(java.util.Locale.ROOT, this)
    return pretty.removeSuffix(".0")
}

/**
 * Blank input gives 0. Otherwise a strict ISO instant is tried first; the fallback swaps a space
 * separator for 'T', discards any "+" offset and reads the rest as UTC. Anything still unparsable
 * gives 0.
 */
private fun epochOf(iso: String?): Long = if (iso.isNullOrBlank()) 0L else runCatching { java.time.Instant.parse(iso).toEpochMilli() }
    .getOrElse {
        runCatching {
            val normalized = iso.replace(' ', 'T').substringBefore('+')
            java.time.LocalDateTime.parse(normalized).toInstant(java.time.ZoneOffset.UTC).toEpochMilli()
        }.getOrDefault(0L)
    }
