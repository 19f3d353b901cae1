package com.torrador.app.feed

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.album.AlbumRepository
import com.torrador.app.data.remote.ErrorMessages
import com.torrador.app.data.storage.ImageStorage
import com.torrador.app.profile.ProfileRepository
import com.torrador.app.social.FollowRepository
import com.torrador.app.song.FeedRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock

class FeedViewModel(
    private val feedRepository: FeedRepository = FeedRepository(),
    private val albumRepository: AlbumRepository = AlbumRepository(),
    private val followRepository: FollowRepository = FollowRepository(),
    private val profileRepository: ProfileRepository = ProfileRepository(),
    private val artworkStorage: ImageStorage = ImageStorage("song-artwork"),
    private val artistImageStorage: ImageStorage = ImageStorage("avatars"),
) : ViewModel() {

    private val _uiState = MutableStateFlow(FeedUiState())
    val uiState: StateFlow<FeedUiState> = _uiState.asStateFlow()

    private var userId: String? = null
    private var clearedStore: FeedClearStore? = null

    fun start(userId: String, context: Context) {
        // Calling again for the same user is a no-op, so repeated calls with one account never
        // trigger a reload.
        if (this.userId == userId) return
        // New user session (account switch): drop the previous account's feed so
        // it can't briefly show before this load lands.
        if (this.userId != null) _uiState.value = FeedUiState()
        this.userId = userId
        clearedStore = FeedClearStore(context)
        load()
    }

    fun refresh() = load()

    /** Re-check without showing the spinner. */
    fun refreshQuietly() = load(showSpinner = false)

    /** Stamp everything seen right now and reset the NEW badge to 0. */
    fun markSeen() {
        val uid = userId ?: return
        val now = Clock.System.now()
        // The device stamp is written before the server save is launched, so the local fallback
        // already holds the new watermark when the next load takes the max.
        clearedStore?.markSeen(uid, now.toEpochMilliseconds())
        _uiState.update { it.copy(newCount = 0) }
        viewModelScope.launch { profileRepository.saveFeedWatermarks(uid, seenAt = now) }
    }

    fun selectTab(tab: FeedTab) = _uiState.update { it.copy(selectedTab = tab) }

    /** Load / refresh the stream. [showSpinner] = first load; a quiet refresh keeps
     *  the current list visible. The NEW count is computed against the viewer's
     *  watermarks (server-synced, device fallback) and each release's date. */
    private fun load(showSpinner: Boolean = true) {
        val uid = userId ?: return
        // Keeps an already-showing spinner on, so a quiet refresh during a first load doesn't hide
        // it early.
        _uiState.update { it.copy(isLoading = it.isLoading || showSpinner, errorMessage = null) }
        viewModelScope.launch {
            val follows: Map<String, String?> =
                followRepository.followedSince(uid).getOrElse { e ->
                    if (userId == uid) {
                        _uiState.update {
                            it.copy(isLoading = false, errorMessage = ErrorMessages.friendly(e, "Couldn't load your feed."))
                        }
                    }
                    return@launch
                }
            if (userId != uid) return@launch
            val ids = follows.keys.toList()
            // With no follows, nothing is fetched and the feed is emptied.
            if (ids.isEmpty()) {
                _uiState.update { it.copy(items = emptyList(), newCount = 0, isLoading = false) }
                return@launch
            }
            // Fetch failures become empty lists, so a failed request shows a shorter or empty feed
            // and leaves error unset.
            val songs = feedRepository.songsByArtistIds(ids, 60L).getOrDefault(emptyList())
            val albums = albumRepository.byArtistIds(ids).getOrDefault(emptyList())

            val albumItems = albums.map { a ->
                FeedItem(
                    id = "album-${a.id}",
                    artist = a.artist,
                    kind = when (a.releaseKind) {
                        "single" -> FeedKind.SINGLE; "ep" -> FeedKind.EP; else -> FeedKind.ALBUM
                    },
                    title = a.title, artworkPath = a.coverPath,
                    createdAt = a.releaseAt ?: a.createdAt, albumId = a.id,
                )
            }
            // Album tracks are published with their album — surface the album once.
            val songItems = songs.filter { it.albumId == null }.map { s ->
                FeedItem(
                    id = "song-${s.id}",
                    artist = s.artist,
                    kind = if (s.hasFeatures) FeedKind.COLLAB else FeedKind.SINGLE,
                    title = s.title, artworkPath = s.artworkPath,
                    createdAt = s.createdAt, song = s,
                )
            }

            // Resolve clear/seen watermarks: device fallback, server overrides.
            val profile = profileRepository.getProfile(uid).getOrNull()
            val store = clearedStore
            val localCleared = store?.clearedBefore(uid) ?: 0L
            // The later of the device and server watermarks wins. A missing or unparseable server
            // value counts as 0, which means no cut-off.
            val cleared = maxOf(localCleared, instantOf(profile?.feedClearedAt)?.toEpochMilli() ?: 0L)
            val localSeen = store?.seenBefore(uid) ?: 0L
            val seen = maxOf(localSeen, instantOf(profile?.feedSeenAt)?.toEpochMilli() ?: 0L)
            // Hide anything older than 30 days from the visible feed
            val thirtyDaysAgo = System.currentTimeMillis() - (30L * 24 * 60 * 60 * 1000)

            // When the viewer followed each artist; releases from before that are
            // hidden. Follow rows without a parseable date default to 0.
            val followedAt = follows.mapValues { (_, raw) ->
                instantOf(raw)?.toEpochMilli() ?: 0L
            }
            val now = System.currentTimeMillis()

            // The feed hides future-dated releases, anything older than the window,
            // anything up to the clear watermark and anything from before the
            // follow; the rest is ranked newest first.
            val ranked = (albumItems + songItems)
                .mapNotNull { item -> instantOf(item.createdAt)?.let { item to it.toEpochMilli() } }
                .filter { (item, ms) ->
                    val followedAtMs = item.artist?.id?.let { followedAt[it] } ?: 0L
                    // The clear cut-off is strict, so an item stamped exactly at the clear time
                    // stays hidden. The follow bound is inclusive. Items whose artist has no id
                    // get 0 here, so the follow check never hides them.
                    ms <= now && ms >= thirtyDaysAgo && ms > cleared && ms >= followedAtMs
                }
                .sortedByDescending { it.second }
            // Only items that passed the filters count. An item stamped exactly at the seen
            // watermark is not new.
            val newCount = ranked.count { (_, ms) -> ms > seen }
            // The account may have switched while this load was running.
            if (userId != uid) return@launch

            _uiState.update {
                it.copy(
                    items = ranked.map { p -> p.first },
                    newCount = newCount,
                    isLoading = false,
                )
            }
        }
    }

    /** Drops every post from the feed (including what's shown) and remembers the
     *  cut-off — on the device and on the profile for cross-device. */
    fun clearAll() {
        val uid = userId ?: return
        val now = Clock.System.now()
        clearedStore?.clear(uid, now.toEpochMilliseconds())
        _uiState.update { it.copy(items = emptyList(), newCount = 0) }
        // Clearing also marks everything seen, so both watermarks get the same instant.
        viewModelScope.launch { profileRepository.saveFeedWatermarks(uid, now, now) }
    }

    /** isoDateTime / timestamptz → Instant; tolerates "+00:00" / pg zones. */
    private fun instantOf(s: String?): java.time.Instant? = s?.let { raw ->
        runCatching {
            // A value like "T10:00:00+00:00" or "T10:00:00+00" becomes "T10:00:00Z". A string with
            // no zone gets "Z" appended and is read as UTC. Anything Instant.parse rejects gives
            // null, and the ranking step drops that item.
            val norm = when {
                raw.endsWith("Z") -> raw
                raw.endsWith("+00:00") -> raw.removeSuffix("+00:00") + "Z"
                raw.endsWith("+00") -> raw.removeSuffix("+00") + "Z"
                else -> raw + "Z"
            }
            java.time.Instant.parse(norm)
        }.getOrNull()
    }

    fun artworkUrl(path: String): String = artworkStorage.publicUrl(path)
    fun artistImageUrl(path: String): String = artistImageStorage.publicUrl(path)

    private companion object {
        const val RECENT_WINDOW_MS = 30L * 24 * 60 * 60 * 1000
    }
}
