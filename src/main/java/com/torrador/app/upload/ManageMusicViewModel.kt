/*
 * Drives the manage-music screen: `open` binds an artist ID, then `load` fetches songs, albums,
 * drafts and featured songs in parallel, looks up like counts, and folds everything into one
 * `ManageMusicUiState`. Insights load on a separate path, which keeps a per-window cache with
 * fetch times so that switching between day windows can reuse recent figures. The coroutines check
 * `artistId` again after they suspend, so results that arrive after the artist has changed are
 * dropped. All state is published through `uiState`, and `update` replaces it with copies.
 */
package com.torrador.app.upload

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.album.Album
import com.torrador.app.album.AlbumRepository
import com.torrador.app.album.releaseKindLabel
import com.torrador.app.data.remote.ErrorMessages
import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.data.storage.ImageStorage
import com.torrador.app.notifications.TakedownRepository
import com.torrador.app.song.FeedRepository
import com.torrador.app.song.Song
import com.torrador.app.song.SongRepository
import com.torrador.app.song.Timestamps
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

private const val INSIGHTS_TTL_MS = 2 * 60_000L

/**
 * Parse a timestamp into epoch millis. Tries an ISO Instant first, then a
 * timezone-less "yyyy-MM-dd HH:mm:ss" (anything after '+' is dropped), which
 * is assumed UTC. Blank or malformed → 0.
 */
private fun releaseEpochOf(timestamp: String?): Long {
    if (timestamp.isNullOrBlank()) return 0L
    return runCatching { Instant.parse(timestamp).toEpochMilli() }
        .getOrElse {
            runCatching {
                LocalDateTime
                    .parse(timestamp.replace(' ', 'T').substringBefore('+'))
                    .toInstant(ZoneOffset.UTC)
                    .toEpochMilli()
            }.getOrDefault(0L)
        }
}

/**
 * Row shape for the likes query: only the `song_id` column is selected and decoded.
 */
@Serializable
private data class LikeSongId(@SerialName("song_id") val songId: String)

/**
 * Loads an artist's releases (singles + albums), their saved drafts, the
 * releases they are featured on, and the track-level engagement breakdown
 * per song.
 */
class ManageMusicViewModel(
    private val songRepository: SongRepository = SongRepository(),
    private val albumRepository: AlbumRepository = AlbumRepository(),
    private val draftRepository: DraftRepository = DraftRepository(),
    private val feedRepository: FeedRepository = FeedRepository(),
    private val insightsRepository: InsightsRepository = InsightsRepository(),
    private val artworkStorage: ImageStorage = ImageStorage("song-artwork"),
) : ViewModel() {

    private var artistId: String? = null
    private val _uiState = MutableStateFlow(ManageMusicUiState())
    val uiState: StateFlow<ManageMusicUiState> = _uiState.asStateFlow()

    // Insights cached per day window, so switching windows doesn't always
    // hit the network.
    private val insightsCache = mutableMapOf<Int, ArtistInsights>()
    private val insightsFetchedAt = mutableMapOf<Int, Long>()

    /**
     * Opening the same artist again refreshes in place. A different artist resets the caches and
     * the state first, so figures from the previous artist never appear.
     */
    fun open(artistId: String) {
        if (this.artistId == artistId) {
            // Already loaded — refresh in the background, don't wipe a visible list.
            load(isRefresh = true)
            loadInsights(_uiState.value.insightDays)
            return
        }
        this.artistId = artistId
        // The insight caches are keyed only by day window, so they must be cleared when the artist
        // changes, or the old artist's entries would be served.
        insightsFetchedAt.clear()
        insightsCache.clear()
        _uiState.value = ManageMusicUiState()
        load(isRefresh = false)
        loadInsights(_uiState.value.insightDays)
    }

    /**
     * A refresh forces an insights fetch, even when the current window's figures are still inside
     * the freshness period.
     */
    fun refresh() {
        load(isRefresh = true)
        loadInsights(_uiState.value.insightDays, force = true)
    }

    fun setInsightDays(days: Int) {
        if (days == _uiState.value.insightDays) return
        // Drop the old window's figure immediately so it is never shown under
        // the new window's heading; show the new one if cached.
        _uiState.update { it.copy(insightDays = days, insights = insightsCache[days]) }
        // A cached window is still fetched again if it is older than two minutes, because the
        // check inside `loadInsights` decides this.
        loadInsights(days)
    }

    private fun loadInsights(days: Int, force: Boolean = false) {
        val id = artistId ?: return
        // Fresh means fetched less than two minutes ago; a window never fetched counts from 0, so
        // it is never fresh. For example, a window fetched 90 s ago is skipped, but one fetched
        // 150 s ago is fetched again.
        val fresh = System.currentTimeMillis() - (insightsFetchedAt[days] ?: 0L) < 2 * 60_000L
        // The fetch is skipped only when there are recent figures and some are already shown.
        if (!force && fresh && _uiState.value.insights != null) return
        viewModelScope.launch {
            // A failure is ignored, so the figures currently shown stay in place.
            insightsRepository.forArtist(id, days).onSuccess { data ->
                if (artistId != id) return@onSuccess
                // The fetch time is recorded only on success, so a window that failed is retried
                // on the next call.
                insightsFetchedAt[days] = System.currentTimeMillis()
                insightsCache[days] = data
                // The result is always cached, but it is shown only if the user is still on that
                // window, in case it arrived after a switch to another window.
                if (_uiState.value.insightDays == days) {
                    _uiState.update { it.copy(insights = data) }
                }
            }
        }
    }

    private fun load(isRefresh: Boolean) {
        val id = artistId ?: return
        _uiState.update {
            // The full loading state appears only on a first load with nothing on screen;
            // otherwise the existing list stays visible while the refresh runs.
            it.copy(
                isLoading = !isRefresh && it.releases.isEmpty(),
                isRefreshing = isRefresh,
            )
        }
        // Independent requests — a failure to load drafts shouldn't blank the
        // song list, so they're tolerated separately from songs themselves.
        viewModelScope.launch {
            // A failed lookup yields null, which clears any pause notice shown earlier.
            val notice = TakedownRepository().uploadPause().getOrNull()
            _uiState.update { it.copy(uploadsPausedUntil = notice) }
        }
        viewModelScope.launch {
            // The four requests run at the same time, so the total wait is roughly that of the
            // slowest one.
            val songsDeferred = async { songRepository.listByArtist(id) }
            val albumsDeferred = async { albumRepository.byArtist(id) }
            val draftsDeferred = async { draftRepository.list(id) }
            val featuredDeferred = async { feedRepository.featuredOn(id) }

            val songsResult = songsDeferred.await()
            val albumsResult = albumsDeferred.await()
            val draftsResult = draftsDeferred.await()
            val featured = featuredDeferred.await().getOrElse { emptyList() }
            // The artist may have changed during the awaits, so these results are discarded.
            if (artistId != id) return@launch

            // A songs failure is the only fatal one: it sets an error but keeps the previously
            // loaded lists in state.
            val songs = songsResult.getOrElse { e ->
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        isRefreshing = false,
                        errorMessage = ErrorMessages.friendly(e, "Could not load your music.")
                            ?: "Could not load your music.",
                    )
                }
                return@launch
            }
            // Albums or drafts that fail to load become empty lists, so a song list can still
            // appear.
            val albums = albumsResult.getOrElse { emptyList() }
            val drafts = draftsResult.getOrElse { emptyList() }

            // Like counts for own songs AND collab songs — one query covers both.
            val songIds = songs.map { it.id } + featured.map { it.id }
            // The like lookup suspends as well, so the artist is checked again after it.
            val likeCounts = likeCounts(songIds)
            if (artistId != id) return@launch

            // Sorting `stats` by play count in descending order is what `bestTrack` depends on.
            _uiState.update {
                it.copy(
                    isLoading = false,
                    isRefreshing = false,
                    errorMessage = null,
                    releases = buildReleases(songs, albums, likeCounts),
                    drafts = drafts,
                    stats = songs
                        .map { s -> TrackStat(s, likeCounts[s.id] ?: 0) }
                        .sortedByDescending { stat -> stat.song.playCount },
                    collaborations = featured,
                    collabStats = featured
                        .map { s -> TrackStat(s.toSong(), likeCounts[s.id] ?: 0) }
                        .sortedByDescending { stat -> stat.song.playCount },
                )
            }
        }
    }

    /**
     * Returns the number of rows per song ID in the likes table; for example, rows a, a, b give
     * {a: 2, b: 1}. Songs with no likes are absent from the map, and callers default them to 0.
     * Any query failure gives an empty map, so every like count reads as 0.
     */
    private suspend fun likeCounts(songIds: List<String>): Map<String, Int> {
        if (songIds.isEmpty()) return emptyMap()
        return runCatching {
            SupabaseModule.client
                .from("likes")
                .select(columns = Columns.list("song_id")) {
                    filter { isIn("song_id", songIds) }
                }
                .decodeList<LikeSongId>()
                .groupingBy { it.songId }
                .eachCount()
        }.getOrDefault(emptyMap())
    }

    private fun buildReleases(
        songs: List<Song>,
        albums: List<Album>,
        likeCounts: Map<String, Int>,
    ): List<ManagedRelease> {
        // A song whose album ID matches none of the loaded albums ends up neither under an album
        // nor as a single.
        val songsByAlbum = songs.filter { it.albumId != null }.groupBy { it.albumId!! }

        // An album with no loaded songs still appears, with 0 tracks, 0 plays and 0 likes.
        val albumReleases = albums.map { album ->
            val albumSongs = songsByAlbum[album.id].orEmpty()
            ManagedRelease(
                id = album.id,
                title = album.title,
                label = releaseKindLabel(album.releaseKind),
                artworkPath = album.coverPath,
                trackCount = albumSongs.size,
                plays = albumSongs.sumOf { it.playCount },
                likes = albumSongs.sumOf { likeCounts[it.id] ?: 0 },
                isExplicit = album.isExplicit,
                scheduledFor = album.releaseAt,
                awaitingCollab = album.awaitingCollab || albumSongs.any { it.awaitingCollab },
                isAlbum = true,
                sortedAt = album.releaseAt ?: album.createdAt,
            )
        }
        // Each song without an album becomes its own single-track release.
        val singleReleases = songs.filter { it.albumId == null }.map { song ->
            ManagedRelease(
                id = song.id,
                title = song.title,
                label = "Single",
                artworkPath = song.artworkPath,
                trackCount = 1,
                plays = song.playCount,
                likes = likeCounts[song.id] ?: 0,
                isExplicit = song.isExplicit,
                scheduledFor = song.releaseAt,
                awaitingCollab = song.awaitingCollab,
                isAlbum = false,
                sortedAt = song.releaseAt ?: song.createdAt,
            )
        }
        // Albums and singles are merged and ordered by release time, falling back to creation
        // time, newest first.
        return (albumReleases + singleReleases).sortedByDescending { Timestamps.millisForSort(it.sortedAt) }
    }

    /**
     * The draft is removed from the screen right away; the result of the delete is not checked, so
     * a failed delete stays hidden until the next load brings it back.
     */
    fun deleteDraft(draft: UploadDraft) {
        _uiState.update { it.copy(drafts = it.drafts.filterNot { d -> d.id == draft.id }) }
        viewModelScope.launch { draftRepository.delete(draft.id) }
    }

    /**
     * Builds the public URL for an artwork path in the `song-artwork` storage bucket.
     */
    fun artworkUrl(path: String): String = artworkStorage.publicUrl(path)
}
