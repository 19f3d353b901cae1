package com.torrador.app.playback

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.data.playback.MusicPlayer
import com.torrador.app.data.playback.PlaybackRequest
import com.torrador.app.data.playback.PlaybackState
import com.torrador.app.data.playback.QueueItem
import com.torrador.app.data.playback.RepeatMode
import com.torrador.app.data.storage.AudioStorage
import com.torrador.app.data.storage.ImageStorage
import com.torrador.app.song.FeedRepository
import com.torrador.app.song.ListeningEventRepository
import com.torrador.app.song.Song
import com.torrador.app.song.Timestamps
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * Shared playback state for the app: the current track, the queue label and
 * the player state, which the controls drive by calling straight through to
 * [MusicPlayer]. What stays here is the glue around the player:
 *
 *  - resolving a signed audio URL per track and renewing it when it goes stale
 *  - last-played persistence and resume
 *  - "play all" queues, kept in their own order for unshuffle
 *  - autoplay top-ups when the queue runs out.
 */
class PlayerViewModel(application: Application) : AndroidViewModel(application) {

    internal val musicPlayer = MusicPlayer(application)
    private val audioStorage = AudioStorage()
    internal val listeningEvents = ListeningEventRepository()

    /** Where the player stands in its queue; autoplay tops the queue up at its end. */
    internal data class QueueEnd(
        val songId: String?,
        val index: Int,
        val size: Int,
        val repeat: RepeatMode
    )

    private val _currentTrack = MutableStateFlow<CurrentTrack?>(null)
    val currentTrack: StateFlow<CurrentTrack?> = _currentTrack.asStateFlow()

    /** The full song loaded into the player, not just its id. */
    internal val _currentSong = MutableStateFlow<Song?>(null)
    val currentSong: StateFlow<Song?> = _currentSong.asStateFlow()

    /** Label of the queue being played; `null` for a single play. */
    private val _queueSource = MutableStateFlow<String?>(null)
    val queueSource: StateFlow<String?> = _queueSource.asStateFlow()

    /** The album behind [_queueSource], if there is one. */
    private val _queueAlbumId = MutableStateFlow<String?>(null)
    val queueAlbumId: StateFlow<String?> = _queueAlbumId.asStateFlow()

    /**
     * Every track queued, keyed by song id, so when the player moves to one
     * the ViewModel can show that track's name and art without another round
     * trip.
     */
    private val queuedTracks = mutableMapOf<String, PlayableTrack>()

    /** Song ids of the queue that [_queueSource] describes. */
    private var sourceSongIds: Set<String> = emptySet()

    /** Songs autoplay added to the queue. */
    private val autoplayedSongIds = mutableSetOf<String>()

    /**
     * True from a [play] call until the signed URL resolves and the item is
     * handed to the player. Folded into the published state.
     */
    private val _isPreparing = MutableStateFlow(false)

    /**
     * Eagerly started, so value is current even before anyone collects. The ViewModel's own
     * preparing flag replaces the player's.
     */
    val playbackState: StateFlow<PlaybackState> = combine(
        musicPlayer.state,
        _isPreparing
    ) { player, preparing ->
        applyBuffering(player, preparing)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = PlaybackState()
    )

    /**
     * [playbackState] without its position — see
     * [PlaybackState.withoutPosition] — so collectors are not woken on every
     * position tick.
     */
    val steadyPlaybackState: StateFlow<PlaybackState> =
        playbackState.map { it.withoutPosition() }
            .distinctUntilChanged()
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.Eagerly,
                initialValue = PlaybackState()
            )

    /** The playback position, taken from [playbackState]. */
    val positionMs: StateFlow<Long> =
        playbackState.map { it.positionMs }
            .distinctUntilChanged()
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.Eagerly,
                initialValue = 0L
            )

    /** The queue in its own order, for un-shuffling. */
    private var naturalOrder: List<String> = emptyList()

    /** Per-user store of the last-played track and its queue. */
    private var lastPlayedStore: LastPlayedStore? = null

    /**
     * The last-played track while it is only restored, not yet resumed. A
     * play, or a change of track by any other route, throws it away.
     */
    private var restored: LastPlayed? = null

    /** Keeps the queue label in step with where [songId] came from. */
    private fun labelFor(songId: String) {
        if (songId !in sourceSongIds) {
            // The autoplay case returns before the source ids are cleared, so the source queue's
            // ids survive autoplay picks.
            if (songId in autoplayedSongIds) {
                // Chosen by autoplay, not by anyone's queue.
                _queueSource.value = AUTOPLAY_SOURCE
                _queueAlbumId.value = null
                return
            }
            // Playback has left the source queue, so its label no longer applies.
            sourceSongIds = emptySet()
            _queueSource.value = null
            _queueAlbumId.value = null
        }
    }

    private companion object {
        /** Interval of the position poll (ms). */
        const val POSITION_POLL_MS = 200L

        /** Persist playback position at most this often (ms). */
        const val SAVE_POSITION_EVERY_MS = 5_000L
        /** Renew the signed URL once the current one is older than this. */
        const val URL_RENEW_AFTER_MS = 45L * 60L * 1000L

        /**
         * Guards against a renew loop: if a freshly-signed URL also fails
         * promptly, it is not expiry but a dead track.
         */
        const val RENEW_RETRY_WINDOW_MS = 30_000L

        /** Caption for songs autoplay chose rather than anyone queued. */
        const val AUTOPLAY_SOURCE = "Autoplay"
    }

    private var urlIssuedAtMs = 0L
    private var lastRequest: PlaybackRequest? = null
    private var storeUserId: String? = null
    private var lastSavedPositionMs = 0L

    /** Looks up songs for autoplay and for tracks we never queued. */
    private val feedRepository = FeedRepository()

    /** Resolves artwork paths to public URLs. */
    private val artworkStorage = ImageStorage("song-artwork")

    /** Counts plays of the tracks that start. */
    internal val playCounter = PlayCounter()

    /**
     * Loads a play-all or resumed queue. A new queue cancels the previous
     * load, so two queues never fill the player at once.
     */
    private var queueJob: Job? = null

    init {
        // The player failed to fetch our signed URL (probably expired) — sign a
        // fresh one and resume, unless it failed again right after a renewal.
        musicPlayer.onUrlProbablyExpired = {
            val songId = _currentSong.value?.id
            val recentlyRenewedFor = renewedForFailure
            val now = System.currentTimeMillis()
            // Gives up only when the same song fails again within RENEW_RETRY_WINDOW_MS of its
            // last renewal. For example, a renewal at 0 ms followed by a failure at 12,000 ms
            // marks the track unplayable, while a failure at 40,000 ms signs the URL once more.
            val failedRightAfterRenewal =
                songId != null && recentlyRenewedFor?.first == songId &&
                    now - recentlyRenewedFor.second < RENEW_RETRY_WINDOW_MS
            if (failedRightAfterRenewal) {
                giveUpOnTrack()
            } else {
                // Records which song was renewed and when, so that a repeat failure can be told
                // apart from a plain expiry. With no current song this becomes null, and the next
                // failure renews again.
                renewedForFailure = songId?.let { it to now }
                renewUrl(resume = true)
            }
        }

        // A track could not be played: surface it like any unplayable track.
        musicPlayer.onPlaybackFailed = {
            QueueNotices.show(QueueNoticeKind.UNPLAYABLE)
        }

        // A playback action landed with no running session — recover from
        // the store.
        musicPlayer.onNoRunningSession = { restoreLastPlayed() }

        // The player moved to another queued track — follow it with the
        // track's own info.
        musicPlayer.onTrackChanged = { onTrackChanged(it) }

        // The very same song cycled around on repeat: count it as a new play.
        musicPlayer.onTrackRepeated = { id ->
            val song = _currentSong.value
            if (song != null && song.id == id) {
                // Counted only when the repeated id is the current song's, so a stale callback
                // adds no play.
                playCounter.startTrack(song.id, song.durationMs?.toLong())
            }
        }
    }

    /** Ticks the position, saves progress and counts the play while the player plays. */
    private var positionTicker: Job? =
        viewModelScope.launch {
            musicPlayer.state.playingFlags()
                .distinctUntilChanged()
                .collectLatest { trackProgress(this@PlayerViewModel, viewModelScope, it) }
        }

    internal var autoplayJob: Job? = null
    internal var autoplaySeed: String? = null

    /** Tops the queue up with autoplay picks once the last track is reached. */
    @Suppress("unused")
    private val autoplayWatcher: Job =
        viewModelScope.launch {
            musicPlayer.state.queueEnds()
                .distinctUntilChanged()
                .collect { onQueueEnd(it, viewModelScope) }
        }

    /**
     * Switches to [userId]'s last-played store and restores from it, so a
     * shared device cannot resume one account's place as another's.
     */
    fun setUser(userId: String) {
        // The same user again is a no-op, so an already restored or playing session is not
        // reloaded.
        if (storeUserId == userId) return
        storeUserId = userId
        lastPlayedStore = LastPlayedStore(getApplication(), userId)
        restoreLastPlayed()
    }

    /**
     * Adds up to five songs after [seedId]: same genre first, most played when
     * the genre gives too few, skipping what is queued, unreleased or awaiting
     * a collaborator, and preferring what the user has not heard recently.
     */
    internal suspend fun topUpAfter(seedId: String) {
        // A seed that is neither queued nor the current song gives nothing to match a genre on, so
        // nothing is added.
        val seed = queuedTracks[seedId]?.song
            ?: _currentSong.value?.takeIf { it.id == seedId }
            ?: return
        val queued = musicPlayer.queueSongIds().toSet()
        // With no user set, or if the lookup fails, nothing counts as recently heard.
        val recent = (storeUserId?.let { listeningEvents.recentSongIds(it, 30).getOrNull() } ?: emptyList()).toSet()
        val sameGenre = seed.genre?.let { feedRepository.songsByGenre(it, 40L).getOrNull() } ?: emptyList()
        // A genre giving 12 or more songs skips the most-played fetch entirely.
        val popular = if (sameGenre.size >= 12) emptyList()
            else feedRepository.mostPlayed(20L).getOrNull() ?: emptyList()
        // distinctBy keeps the first occurrence, so a song found in both lists counts once, as its
        // genre entry.
        val candidates = (sameGenre + popular).distinctBy { it.id }
            .filter {
                it.id != seedId && it.id !in queued && !it.awaitingCollab && !Timestamps.isFuture(it.releaseAt)
            }
        // Recently heard songs are avoided only while something unheard remains. If every
        // candidate was heard recently, all candidates are used.
        val unheard = candidates.filter { it.id !in recent }
        for (pick in (if (unheard.isEmpty()) candidates else unheard).shuffled().take(5)) {
            val song = pick.toSong()
            // A pick whose URL fails to sign is skipped, so fewer than five songs may be added.
            val url = audioStorage.signedUrl(song.audioPath).getOrNull() ?: continue
            val artworkUrl = song.artworkPath?.let { artworkStorage.publicUrl(it) }
            // Recorded before enqueueing, so when the player reaches the pick, onTrackChanged
            // finds its info and labelFor captions it as autoplay.
            queuedTracks[song.id] = PlayableTrack(song, pick.creditLine, artworkUrl)
            autoplayedSongIds.add(song.id)
            musicPlayer.enqueue(
                PlaybackRequest(
                    songId = song.id,
                    url = url,
                    title = song.title,
                    artistName = pick.creditLine,
                    artworkUrl = artworkUrl,
                    durationHintMs = song.durationMs?.toLong()
                ),
                false
            )
            // Called after each enqueue, so a player that stopped at the end of the queue moves on
            // to the first pick that lands.
            musicPlayer.continueIfEnded()
        }
    }

    /** Sends any buffered listening events. */
    fun flushPendingPlays() {
        viewModelScope.launch { listeningEvents.flushPending() }
    }

    /**
     * Play [song], signing its private audio URL first, with an artist name
     * and artwork for the player. Tapping the song already loaded toggles
     * play/pause instead.
     */
    fun play(
        song: Song,
        artistName: String? = null,
        artworkUrl: String? = null
    ) {
        // The same song already in the player: pause or resume it.
        val alreadyPlaying = _currentSong.value?.id == song.id && musicPlayer.hasLoadedItem()
        if (alreadyPlaying) {
            musicPlayer.togglePlayPause()
            return
        }
        // The restored song: resume it at its saved position.
        if (_currentSong.value?.id == song.id && restored != null) {
            togglePlayPause()
            return
        }
        startTrack(song, artistName, artworkUrl, startPositionMs = 0L)
    }

    /** Starts a single track in the ViewModel's scope. */
    private fun startTrack(
        song: Song,
        artistName: String?,
        artworkUrl: String?,
        startPositionMs: Long
    ) {
        queueJob?.cancel()
        queueJob = viewModelScope.launch { loadAndStart(song, artistName, artworkUrl, startPositionMs) }
    }

    /**
     * Sign, then hand the track to the player fresh. The queues call it
     * directly inside their own job, so cancelling the job cancels the load.
     */
    private suspend fun loadAndStart(
        song: Song,
        artistName: String?,
        artworkUrl: String?,
        startPositionMs: Long
    ) {
        // Cleared first, so a later play or next cannot resume the stale restored session over
        // this one.
        restored = null // a decision was made; the restored session is history
        labelFor(song.id)

        _currentSong.value = song
        _currentTrack.value = CurrentTrack(song, artistName, artworkUrl)
        _isPreparing.value = true
        // Counting from the start position keeps rememberProgress from rewriting the store
        // straight after a resume.
        lastSavedPositionMs = startPositionMs
        // Saved before signing, so closing the app during signing still resumes on this song.
        lastPlayedStore?.save(LastPlayed(song, artistName, artworkUrl, startPositionMs))
        queuedTracks[song.id] = PlayableTrack(song, artistName, artworkUrl)

        // On failure the store is cleared as well, so a restore never brings back a track that
        // could not be signed. On success the time of issue starts the staleness clock.
        audioStorage.signedUrl(song.audioPath).fold(
            onSuccess = { url ->
                _isPreparing.value = false
                val request = PlaybackRequest(
                    songId = song.id,
                    url = url,
                    title = song.title,
                    artistName = artistName,
                    artworkUrl = artworkUrl,
                    durationHintMs = song.durationMs?.toLong()
                )
                lastRequest = request
                urlIssuedAtMs = System.currentTimeMillis()
                musicPlayer.play(request, startPositionMs = startPositionMs)
                playCounter.startTrack(song.id, song.durationMs?.toLong())
            },
            onFailure = { error ->
                Log.e("Torrador", "could not get a playback URL for ${song.audioPath}", error)
                _isPreparing.value = false
                _currentSong.value = null
                _currentTrack.value = null
                lastPlayedStore?.clear()
                QueueNotices.show(QueueNoticeKind.UNPLAYABLE)
            }
        )
    }

    /**
     * Queue a track, signing its URL first. [playNext] puts it right after the
     * current track; otherwise it goes to the end. If the player does not take
     * it into the queue, it is played instead.
     */
    fun enqueue(song: Song, artistName: String?, artworkUrl: String?, playNext: Boolean) {
        viewModelScope.launch {
            // If the player refuses the item, play() signs the URL again for its own start.
            audioStorage.signedUrl(song.audioPath).fold(
                onSuccess = { url ->
                    val request = PlaybackRequest(
                        songId = song.id,
                        url = url,
                        title = song.title,
                        artistName = artistName,
                        artworkUrl = artworkUrl,
                        durationHintMs = song.durationMs?.toLong()
                    )
                    queuedTracks[song.id] = PlayableTrack(song, artistName, artworkUrl)
                    if (musicPlayer.enqueue(request, playNext)) {
                        QueueNotices.show(
                            if (playNext) QueueNoticeKind.PLAYING_NEXT
                            else QueueNoticeKind.ADDED_TO_QUEUE
                        )
                    } else {
                        // Not queued, so play it now and say so.
                        play(song, artistName, artworkUrl)
                        QueueNotices.show(QueueNoticeKind.PLAYING_NOW)
                    }
                },
                onFailure = { error ->
                    Log.e("Torrador", "could not queue ${song.audioPath}", error)
                    QueueNotices.show(QueueNoticeKind.FAILED)
                }
            )
        }
    }

    /**
     * "play all": start [tracks] from [startIndex] and enqueue the rest.
     *
     * [shuffle] decides how things start; `null` defers to whatever the player
     * already does. [source] labels the queue and [sourceAlbumId] is the
     * album behind it, if there is one.
     */
    fun playAll(
        tracks: List<PlayableTrack>,
        startIndex: Int = 0,
        source: String? = null,
        sourceAlbumId: String? = null,
        shuffle: Boolean? = null
    ) {
        // An empty list changes nothing: the queue, label and store are all left as they were.
        if (tracks.isEmpty()) return
        // naturalOrder keeps the list order, while the store below saves the order actually
        // played, which may be shuffled.
        naturalOrder = tracks.map { it.song.id }
        val shuffled = shuffle ?: playbackState.value.shuffleEnabled
        // Out-of-range indexes are clamped. For example, with 5 tracks, startIndex 7 becomes 4 and
        // -1 becomes 0.
        val start = startIndex.coerceIn(0, tracks.lastIndex)
        // Explicit shuffle plays everything in random order; shuffle inherited
        // from the player starts on the tapped song; otherwise the list is
        // rotated to start at it.
        val order = when {
            // Rotation keeps the list order from the tapped song. For example, A B C D with start
            // 2 plays C D A B.
            !shuffled -> tracks.drop(start) + tracks.take(start)
            // Explicit shuffle ignores startIndex, so the first track is random too.
            shuffle == true -> tracks.shuffled()
            else -> listOf(tracks[start]) + tracks.minus(tracks[start]).shuffled()
        }
        val firstTrack = order.first()

        _queueSource.value = source
        _queueAlbumId.value = sourceAlbumId
        sourceSongIds = tracks.map { it.song.id }.toSet()
        // A new queue drops earlier autoplay picks, so labelFor no longer captions them as
        // autoplay.
        autoplayedSongIds.clear()
        musicPlayer.setShuffle(shuffled)
        queuedTracks.clear()
        tracks.forEach { queuedTracks[it.song.id] = it }
        lastPlayedStore?.saveQueue(
            SavedQueue(order.map { SavedTrack(it.song, it.artistName, it.artworkUrl) }, source, sourceAlbumId)
        )

        // The previous loader is cancelled before the new one starts, so its remaining tracks are
        // not appended to this queue.
        queueJob?.cancel()
        queueJob = viewModelScope.launch {
            loadAndStart(firstTrack.song, firstTrack.artistName, firstTrack.artworkUrl, 0L)

            // The first track plays before the rest are signed and appended
            // one by one; a track that fails to sign is left out.
            for (track in order.drop(1)) {
                // A track that fails to sign is left out, so the player queue can be shorter than
                // order.
                val url = audioStorage.signedUrl(track.song.audioPath).getOrNull() ?: continue
                musicPlayer.appendToQueue(PlaybackRequest(
                    songId = track.song.id,
                    url = url,
                    title = track.song.title,
                    artistName = track.artistName,
                    artworkUrl = track.artworkUrl,
                    durationHintMs = track.song.durationMs?.toLong()
                ))
            }
        }
    }

    // ---- Player wiring ---------------------------------------------------

    /**
     * The player moved to another queued track. Show its info and save it as
     * last-played so a close resumes on this track, not the one you started
     * from.
     */
    private fun onTrackChanged(songId: String) {
        // The same id as the current song means loadAndStart already set the state. A repeat of
        // the same song is counted by the repeat callback instead.
        if (_currentSong.value?.id == songId) return // initiated by us; state already set
        labelFor(songId)
        // Info is taken from the queued map first, then from the last-played record, then from the
        // saved queue.
        val track = queuedTracks[songId]
            ?: lastPlayedStore?.load()?.takeIf { it.song.id == songId }
                ?.let { PlayableTrack(it.song, it.artistName, it.artworkUrl) }
            ?: lastPlayedStore?.loadQueue()?.tracks?.firstOrNull { it.song.id == songId }
                ?.let { PlayableTrack(it.song, it.artistName, it.artworkUrl) }
        if (track == null) {
            // Reached a track we never queued — fetch its info.
            fetchAndAdopt(songId)
            return
        }
        queuedTracks[songId] = track
        restored = null
        // Reset so progress on the new track is measured from 0, not from the previous track's
        // position.
        lastSavedPositionMs = 0L
        _currentSong.value = track.song
        _currentTrack.value = CurrentTrack(track.song, track.artistName, track.artworkUrl)
        playCounter.startTrack(track.song.id, track.song.durationMs?.toLong())
        lastPlayedStore?.save(LastPlayed(track.song, track.artistName, track.artworkUrl, 0L))
    }

    /** Reached a track we never queued. Fetch its info asynchronously and show it. */
    private fun fetchAndAdopt(songId: String) {
        viewModelScope.launch {
            val fetched = feedRepository.songsByIds(listOf(songId)).getOrNull()?.firstOrNull()
            // An unknown song leaves nothing to show, so the current song and track are cleared.
            if (fetched == null) {
                Log.w("Torrador", "playing a track we cannot name: $songId")
                _currentSong.value = null
                _currentTrack.value = null
                return@launch
            }
            val song = fetched.toSong()
            val track = PlayableTrack(song, fetched.creditLine, fetched.artworkPath?.let { artworkStorage.publicUrl(it) })
            queuedTracks[songId] = track
            restored = null
            lastSavedPositionMs = 0L
            _currentSong.value = track.song
            _currentTrack.value = CurrentTrack(track.song, track.artistName, track.artworkUrl)
            playCounter.startTrack(track.song.id, track.song.durationMs?.toLong())
            lastPlayedStore?.save(LastPlayed(track.song, track.artistName, track.artworkUrl, 0L))
        }
    }

    /**
     * Restore the last-played track, and its saved queue when the track is in
     * it, into the player as an idle state at the saved position, without
     * auto-playing.
     */
    private fun restoreLastPlayed() {
        val saved = lastPlayedStore?.load() ?: return
        // A live session is never overwritten by a restore.
        if (_currentSong.value != null) return // something is already loaded

        restored = saved
        _currentSong.value = saved.song
        _currentTrack.value = CurrentTrack(saved.song, saved.artistName, saved.artworkUrl)
        val stored = lastPlayedStore?.loadQueue()
        // -1 when no queue is stored or the saved song is not in it. In that case the label is
        // cleared and the idle queue is empty.
        val at = stored?.tracks?.indexOfFirst { it.song.id == saved.song.id } ?: -1
        _queueSource.value = if (at >= 0) stored?.source else null
        _queueAlbumId.value = if (at >= 0) stored?.albumId else null
        sourceSongIds = if (at >= 0) stored?.tracks?.map { it.song.id }?.toSet().orEmpty() else emptySet()
        // No URL is signed here; that waits for the first play.
        musicPlayer.showIdleTrack(
            songId = saved.song.id,
            title = saved.song.title,
            durationMs = saved.song.durationMs?.toLong() ?: 0L,
            positionMs = saved.positionMs,
            queue = if (at < 0) emptyList()
                else stored!!.tracks.map { QueueItem(it.song.id, it.song.title, it.artistName, it.artworkUrl) },
            queueIndex = at.coerceAtLeast(0),
        )
    }

    /**
     * Resume a remembered session together with the queue it came from.
     * [step] first moves by that many tracks; the saved position applies only
     * if the move landed back on the remembered track.
     */
    private fun resumeSaved(saved: LastPlayed, step: Int = 0) {
        val stored = lastPlayedStore?.loadQueue()
        val at = stored?.tracks?.indexOfFirst { it.song.id == saved.song.id } ?: -1
        if (stored != null && at >= 0) {
            // The step is clamped to the queue. For example, at 0 with step -1 stays at 0, which
            // equals at, so the saved position still applies.
            val landedAt = (at + step).coerceIn(0, stored.tracks.lastIndex)
            val first = stored.tracks[landedAt]
            // Moving to another track starts it from 0, because the saved position belongs only to
            // the remembered track.
            val startAt = if (landedAt == at) saved.positionMs else 0L
            val prefix = stored.tracks.subList(0, landedAt)
            val tail = stored.tracks.subList(landedAt + 1, stored.tracks.size)
            naturalOrder = stored.tracks.map { it.song.id }
            _queueSource.value = stored.source
            _queueAlbumId.value = stored.albumId
            sourceSongIds = stored.tracks.map { it.song.id }.toSet()
            queuedTracks.clear()
            stored.tracks.forEach {
                queuedTracks[it.song.id] = PlayableTrack(it.song, it.artistName, it.artworkUrl)
            }
            queueJob?.cancel()
            queueJob = viewModelScope.launch {
                loadAndStart(first.song, first.artistName, first.artworkUrl, startAt)
                // Tracks after the landed one are appended; the ones before it
                // are inserted ahead of it in their own order.
                for (track in tail) musicPlayer.appendToQueue(requestFor(track) ?: continue)
                // Inserting at rising indexes puts the earlier tracks ahead of the current one in
                // their saved order.
                var inserted = 0
                for (track in prefix) requestFor(track)?.let { musicPlayer.insertIntoQueue(inserted++, it) }
            }
        } else {
            // With no saved queue containing the song, only the song itself resumes, at its saved
            // position.
            startTrack(saved.song, saved.artistName, saved.artworkUrl, saved.positionMs)
        }
    }

    /**
     * Returns null when signing fails, so callers skip that track.
     */
    private suspend fun requestFor(track: SavedTrack): PlaybackRequest? =
        audioStorage.signedUrl(track.song.audioPath).getOrNull()?.let {
            PlaybackRequest(track.song.id, it, track.song.title,
                track.artistName, track.artworkUrl, track.song.durationMs?.toLong())
        }

    /** Persist playback position once it has moved [SAVE_POSITION_EVERY_MS] from the last save. */
    internal fun rememberProgress() {
        val song = _currentSong.value ?: return
        val position = musicPlayer.currentPositionMs()
        // abs() lets a backward seek count as movement too. With 60,000 saved, a position of
        // 57,000 is skipped, while 54,000 is saved.
        if (abs(position - lastSavedPositionMs) < SAVE_POSITION_EVERY_MS) return
        lastSavedPositionMs = position
        val track = _currentTrack.value
        lastPlayedStore?.save(LastPlayed(song, track?.artistName, track?.artworkUrl, position))
    }

    fun pause() {
        musicPlayer.pause()
    }

    /**
     * Resumes a restored session when nothing is loaded yet, renews a stale
     * URL before resuming, and otherwise toggles play/pause.
     */
    fun togglePlayPause() {
        val saved = restored
        // Both conditions are needed: a remembered session and an empty player. Otherwise this is
        // an ordinary toggle.
        if (saved != null && !musicPlayer.hasLoadedItem()) {
            restored = null
            resumeSaved(saved)
            return
        }
        // A paused track can outlive its signed URL: renew before resuming.
        if (!musicPlayer.state.value.showsPause && isUrlStale()) {
            renewUrl(resume = true)
            return
        }
        musicPlayer.togglePlayPause()
    }

    fun seekTo(positionMs: Long) {
        musicPlayer.seekTo(positionMs)
    }

    /** Stop and clear, forgetting the remembered session. */
    fun stopAndForget() {
        stopPlayback()
        // The store is cleared after stopping, so nothing is restored on the next start.
        lastPlayedStore?.clear()
    }

    /** Stop and clear for now, keeping the remembered session. */
    fun stopButRemember() {
        stopPlayback()
    }

    /**
     * restored is cleared too, so a later play or next cannot resume the session that was just
     * stopped.
     */
    private fun stopPlayback() {
        restored = null
        lastSavedPositionMs = 0L
        queuedTracks.clear()
        // The loader would refill what stop() emptied.
        queueJob?.cancel()
        _isPreparing.value = false
        _currentSong.value = null
        _currentTrack.value = null
        _queueSource.value = null
        _queueAlbumId.value = null
        sourceSongIds = emptySet()
        autoplayedSongIds.clear()
        musicPlayer.stop()
    }

    fun next() {
        val saved = restored
        // While remembered-not-resumed, resume the session one track further on.
        if (saved != null && !musicPlayer.hasLoadedItem()) {
            restored = null
            resumeSaved(saved, step = 1)
            return
        }
        musicPlayer.next()
    }

    fun previous() {
        val saved = restored
        // Resumes one track before the remembered one. At the first track the clamp keeps it there
        // with its saved position.
        if (saved != null && !musicPlayer.hasLoadedItem()) {
            restored = null
            resumeSaved(saved, step = -1)
            return
        }
        musicPlayer.previous()
    }

    fun cycleRepeatMode() {
        musicPlayer.cycleRepeatMode()
    }

    fun toggleShuffle() {
        // The new value is the inverse of the published state, which includes the player's current
        // shuffle setting.
        setShuffle(!playbackState.value.shuffleEnabled)
    }

    /**
     * Turns shuffle on or off and reorders what follows the current track:
     * shuffled, or back in the queue's own order.
     */
    fun setShuffle(enabled: Boolean) {
        // The player's shuffle flag is set even when no song is current. Only the reordering needs
        // a current song.
        musicPlayer.setShuffle(enabled)
        val currentId = _currentSong.value?.id ?: return

        // Only ids still in the player queue are reordered, so tracks that were removed or failed
        // to sign are left out.
        val queued = musicPlayer.queueSongIds().toSet()

        val reordered = if (enabled) {
            // Shuffle draws from naturalOrder, not from the current play order, and leaves out the
            // current track.
            naturalOrder.filter { it != currentId && it in queued }.shuffled()
        } else {
            val at = naturalOrder.indexOf(currentId)
            // Unshuffle continues from the current track and wraps around. For example, natural A
            // B C D E with current C gives D E A B. If the current track is not in naturalOrder,
            // the whole list is used.
            val after = if (at >= 0) naturalOrder.drop(at + 1) + naturalOrder.take(at) else naturalOrder
            after.filter { it != currentId && it in queued }
        }
        musicPlayer.reorderAfterCurrent(reordered)
    }

    fun playQueueIndex(index: Int) {
        musicPlayer.playQueueIndex(index)
    }

    fun removeQueueItem(index: Int) {
        musicPlayer.removeQueueItem(index)
    }

    fun moveQueueItem(from: Int, to: Int) {
        musicPlayer.moveQueueItem(from, to)
    }

    /** True once the held signed URL is older than [URL_RENEW_AFTER_MS]. */
    private fun isUrlStale(): Boolean {
        // With no URL issued yet, nothing counts as stale.
        if (lastRequest == null) return false
        // Strictly older than 45 minutes, which is 2,700,000 ms.
        return System.currentTimeMillis() - urlIssuedAtMs > URL_RENEW_AFTER_MS
    }

    /** Guards [renewUrl] so repeated calls don't stack up. */
    private var isRenewingUrl = false
    private var renewedForFailure: Pair<String, Long>? = null

    /** Signs a fresh URL for the current song and swaps it into the player. */
    private fun renewUrl(resume: Boolean) {
        val song = _currentSong.value ?: return
        // A renewal already in flight makes this call a no-op, so repeated expiry callbacks sign
        // only one URL.
        if (isRenewingUrl) return
        isRenewingUrl = true
        // The position is read before signing, so the fresh URL resumes where playback stood when
        // the renewal began, not after the signing delay.
        val positionMs = musicPlayer.currentPositionMs()
        viewModelScope.launch {
            audioStorage.signedUrl(song.audioPath).fold(
                onSuccess = { url ->
                    val queued = queuedTracks[song.id]
                    val fresh = PlaybackRequest(
                        songId = song.id,
                        url = url,
                        title = song.title,
                        artistName = queued?.artistName ?: _currentTrack.value?.artistName,
                        artworkUrl = queued?.artworkUrl ?: _currentTrack.value?.artworkUrl,
                        durationHintMs = song.durationMs?.toLong()
                    )
                    lastRequest = fresh
                    urlIssuedAtMs = System.currentTimeMillis()
                    musicPlayer.replaceUrl(fresh, positionMs, resume)
                },
                onFailure = { error ->
                    Log.e("Torrador", "could not renew the playback URL", error)
                    giveUpOnTrack() // nothing fresh to resume with
                }
            )
            // Reset after either outcome of the fold, so a failed renewal does not block later
            // ones.
            isRenewingUrl = false
        }
    }

    /** This song will not play — mark the player failed and tell the user. */
    private fun giveUpOnTrack() {
        // Cleared so that the next track to fail gets its own renewal attempt instead of being
        // judged against this one.
        renewedForFailure = null
        musicPlayer.fail("This track can't be played.")
        QueueNotices.show(QueueNoticeKind.UNPLAYABLE)
    }

    override fun onCleared() {
        // Flush the exact position so a quit right now resumes here.
        val song = _currentSong.value
        if (song != null) {
            val track = _currentTrack.value
            lastPlayedStore?.save(LastPlayed(song, track?.artistName, track?.artworkUrl, musicPlayer.currentPositionMs()))
        }
        // The ticker is cancelled before release, so no progress poll reads a released player.
        positionTicker?.cancel()
        musicPlayer.release()
        super.onCleared()
    }
}
