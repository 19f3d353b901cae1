/*
 * Wraps a Media3 MediaController that connects asynchronously to PlaybackService, and mirrors
 * player events into a StateFlow of PlaybackState that the UI observes. Track changes, repeats and
 * errors are passed on through optional callback properties. Before the controller connects, most
 * calls do nothing. The exception is play, which is stored and replayed on connection; with no
 * pending request, connection tries to adopt the session's current item instead. Queue-changing
 * methods edit the controller's playlist and then call syncQueue, which rebuilds the queue in the
 * state. Shuffle exists only as a state flag, and the player's own shuffle is forced off.
 */
package com.torrador.app.data.playback

import android.content.ComponentName
import android.content.Context
import android.net.Uri
import androidx.core.content.ContextCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.torrador.app.data.remote.ErrorMessages
import com.torrador.app.playback.PlaybackService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Client for the MediaSession-backed playback service. Holds the UI-facing
 * [PlaybackState] and forwards player callbacks to the registered listeners.
 */
class MusicPlayer(context: Context) {

    /**
     * Invoked with the new media id on each transition to a non-null item, and also after
     * adoptRunningSession succeeds.
     */
    var onTrackChanged: ((String) -> Unit)? = null
    /**
     * Invoked only for a transition caused by repeat whose id equals the songId that was in state
     * just before.
     */
    var onTrackRepeated: ((String) -> Unit)? = null
    /**
     * Setting this changes error handling: with it set, HTTP and connection errors leave the state
     * buffering instead of marking playback failed.
     */
    var onUrlProbablyExpired: (() -> Unit)? = null
    /**
     * Invoked for every player error not routed to onUrlProbablyExpired.
     */
    var onPlaybackFailed: (() -> Unit)? = null
    /** Called when the controller connects and finds no current media item in the session. */
    var onNoRunningSession: (() -> Unit)? = null

    /**
     * play, stop, showIdleTrack and adoptRunningSession replace this state wholesale, while
     * listener callbacks and other methods copy individual fields.
     */
    private val _state = MutableStateFlow(PlaybackState())
    val state: StateFlow<PlaybackState> = _state.asStateFlow()

    /**
     * Null until the async build completes and again after release; nearly every public method
     * returns early while it is null.
     */
    private var controller: MediaController? = null
    /**
     * Holds a single pending request, so a second play before connection overwrites the first.
     */
    private var pendingRequest: PlaybackRequest? = null
    private var pendingStartPositionMs: Long = 0
    /**
     * Set by release so that a connection completing later releases its controller instead of
     * keeping it.
     */
    private var released = false

    private val listener = object : Player.Listener {
        // Recomputes the flags from the player after each batch of events; isStopped is true for
        // both the idle and the ended states.
        override fun onEvents(player: Player, events: Player.Events) {
            val pbState = player.playbackState
            // Duration is kept from the previous state when the player reports a non-positive
            // value, which happens while the duration is still unknown.
            _state.update {
                it.copy(
                    isPlaying = player.isPlaying,
                    playWhenReady = player.playWhenReady,
                    isStopped = pbState == Player.STATE_IDLE || pbState == Player.STATE_ENDED,
                    isBuffering = pbState == Player.STATE_BUFFERING,
                    durationMs = durationOrKeep(it.durationMs)
                )
            }
        }

        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            // Captured before the update so that a repeat of the same track can be recognised
            // below.
            val previousId = _state.value.songId
            // Position and duration reset to 0 for the new item; a null item keeps the previous id
            // and title.
            _state.update {
                it.copy(
                    songId = mediaItem?.mediaId ?: it.songId,
                    title = mediaItem?.mediaMetadata?.title?.toString() ?: it.title,
                    positionMs = 0,
                    durationMs = 0
                )
            }
            syncQueue()
            // With a null item the state and queue still update, but no callback fires.
            val id = mediaItem?.mediaId ?: return
            onTrackChanged?.invoke(id)
            // Example: a single track looping in repeat-one reports reason REPEAT with an
            // unchanged id, so both onTrackChanged and onTrackRepeated fire.
            if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_REPEAT && id == previousId) {
                onTrackRepeated?.invoke(id)
            }
        }

        // Timeline changes include playlist inserts, removals and moves, so the queue is rebuilt
        // here as well.
        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            syncQueue()
        }

        override fun onRepeatModeChanged(repeatMode: Int) {
            _state.update { it.copy(repeatMode = repeatMode.toRepeatMode()) }
        }

        override fun onPlayerError(error: PlaybackException) {
            // These three codes are treated as a likely stale stream URL rather than a hard
            // failure.
            val urlExpired = error.errorCode == PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS ||
                error.errorCode == PlaybackException.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE ||
                error.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED
            // Without a registered handler, even these codes fall through to the failure branch.
            if (urlExpired && onUrlProbablyExpired != null) {
                // playWhenReady is left untouched while a fresh stream URL is resolved.
                _state.update {
                    it.copy(isBuffering = true, errorMessage = null)
                }
                onUrlProbablyExpired?.invoke()
            } else {
                _state.update {
                    it.copy(
                        isPlaying = false,
                        isStopped = true,
                        isBuffering = false,
                        errorMessage = ErrorMessages.friendly(error, "Playback failed.")
                    )
                }
                onPlaybackFailed?.invoke()
            }
        }
    }

    /**
     * Builds a session token for PlaybackService and connects asynchronously; the callback runs on
     * the main executor.
     */
    init {
        val token = SessionToken(
            context,
            ComponentName(context, PlaybackService::class.java)
        )
        val future = MediaController.Builder(context, token).buildAsync()
        future.addListener({
            // release ran before the connection finished, so the new controller is freed and no
            // listener is attached.
            if (released) {
                MediaController.releaseFuture(future)
                return@addListener
            }
            val ctrl = future.get()
            ctrl.addListener(listener)
            controller = ctrl
            // A pending play request takes priority over adopting whatever the session is already
            // playing.
            val request = pendingRequest
            if (request != null) {
                pendingRequest = null
                play(request, pendingStartPositionMs)
                return@addListener
            }
            if (!adoptRunningSession()) onNoRunningSession?.invoke()
        }, ContextCompat.getMainExecutor(context))
    }

    /** Rehydrate UI state from an already-running shared session, if one exists. */
    private fun adoptRunningSession(): Boolean {
        // Returns false when not connected or when the session has no current item, and the
        // connection callback then fires onNoRunningSession.
        val ctrl = controller ?: return false
        val item = ctrl.currentMediaItem ?: return false
        // Position and duration are clamped to 0 because the controller reports negative values
        // when they are unknown; shuffle is carried over because it lives only in this state.
        _state.value = PlaybackState(
            songId = item.mediaId,
            title = item.mediaMetadata.title?.toString(),
            isPlaying = ctrl.isPlaying,
            playWhenReady = ctrl.playWhenReady,
            isStopped = ctrl.playbackState == Player.STATE_IDLE ||
                ctrl.playbackState == Player.STATE_ENDED,
            isBuffering = ctrl.playbackState == Player.STATE_BUFFERING,
            positionMs = ctrl.currentPosition.coerceAtLeast(0),
            durationMs = ctrl.duration.coerceAtLeast(0),
            repeatMode = ctrl.repeatMode.toRepeatMode(),
            shuffleEnabled = _state.value.shuffleEnabled
        )
        syncQueue()
        onTrackChanged?.invoke(item.mediaId)
        return true
    }

    /**
     * Show a track in the paused mini player without loading media.
     */
    fun showIdleTrack(
        songId: String,
        title: String,
        durationMs: Long,
        positionMs: Long,
        queue: List<QueueItem> = emptyList(),
        queueIndex: Int = 0
    ) {
        // Only the state changes; the controller's playlist is left as it is, and a negative
        // queueIndex becomes 0.
        _state.value = PlaybackState(
            songId = songId,
            title = title,
            isPlaying = false,
            positionMs = positionMs,
            durationMs = durationMs,
            queue = queue,
            queueIndex = queueIndex.coerceAtLeast(0)
        )
    }

    /** Insert a resolved request at [index] (clamped to the queue bounds). */
    fun insertIntoQueue(index: Int, request: PlaybackRequest) {
        // Example: index 10 with 4 loaded items is clamped to 4, which appends the item.
        val ctrl = controller ?: return
        ctrl.addMediaItem(index.coerceIn(0, ctrl.mediaItemCount), request.toMediaItem())
        syncQueue()
    }

    fun hasLoadedItem(): Boolean = (controller?.mediaItemCount ?: 0) > 0

    /**
     * Repeat is reset to off and the state returns to defaults, which also clears the shuffle
     * flag.
     */
    fun stop() {
        controller?.stop()
        controller?.clearMediaItems()
        controller?.repeatMode = Player.REPEAT_MODE_OFF
        _state.value = PlaybackState()
    }

    /**
     * Replace the current media with [request] and start playing it.
     */
    fun play(request: PlaybackRequest, startPositionMs: Long = 0) {
        // State is set at once to buffering with the duration hint, before the controller has
        // loaded anything; repeat and shuffle carry over.
        _state.value = PlaybackState(
            songId = request.songId,
            title = request.title,
            isBuffering = true,
            positionMs = startPositionMs,
            durationMs = request.durationHintMs ?: 0L,
            repeatMode = _state.value.repeatMode,
            shuffleEnabled = _state.value.shuffleEnabled
        )
        val ctrl = controller
        if (ctrl == null) {
            // Controller not connected yet — play the request once it is.
            pendingRequest = request
            pendingStartPositionMs = startPositionMs
            return
        }
        // setMediaItem replaces the whole playlist, so the queue shrinks to this single item once
        // the timeline callback syncs it.
        ctrl.setMediaItem(request.toMediaItem(), startPositionMs)
        ctrl.prepare()
        ctrl.play()
    }

    /** Swap the current item's URL (e.g. after a URL expiry) without touching the queue. */
    fun replaceUrl(request: PlaybackRequest, resumeAtMs: Long, playWhenReady: Boolean) {
        // A valid current index is replaced in place so the rest of the queue survives; otherwise
        // the request becomes the only item.
        val ctrl = controller ?: return
        val index = ctrl.currentMediaItemIndex
        if (index in 0 until ctrl.mediaItemCount) {
            ctrl.replaceMediaItem(index, request.toMediaItem())
        } else {
            ctrl.setMediaItem(request.toMediaItem())
        }
        // The seek restores the position on the new URL, and prepare is needed because an error
        // leaves the player idle.
        ctrl.seekTo(resumeAtMs)
        ctrl.prepare()
        if (playWhenReady) ctrl.play()
    }

    /** Insert a resolved request into the live queue. Returns false when nothing is loaded. */
    fun enqueue(request: PlaybackRequest, playNext: Boolean): Boolean {
        val ctrl = controller ?: return false
        // Returns false when the playlist is empty so the caller can tell that nothing was added.
        if (ctrl.mediaItemCount == 0) return false
        val item = request.toMediaItem()
        if (playNext) {
            // Example: with item 2 playing, playNext inserts at 3 and the old item 3 shifts to 4.
            val i = ctrl.currentMediaItemIndex + 1
            ctrl.addMediaItem(i, item)
        } else {
            ctrl.addMediaItem(item)
        }
        syncQueue()
        return true
    }

    /**
     * Unlike enqueue, this adds even to an empty playlist and reports nothing.
     */
    fun appendToQueue(request: PlaybackRequest) {
        val ctrl = controller ?: return
        ctrl.addMediaItem(request.toMediaItem())
        syncQueue()
    }

    /**
     * The cache key is the song id rather than the URL, so a replacement URL for the same song
     * maps to the same cache entry.
     */
    private fun PlaybackRequest.toMediaItem(): MediaItem {
        return MediaItem.Builder()
            .setMediaId(songId)
            .setUri(url)
            .setCustomCacheKey(songId)
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle(title)
                    .setArtist(artistName)
                    .setArtworkUri(artworkUrl?.let { Uri.parse(it) })
                    .build()
            )
            .build()
    }

    fun pause() {
        controller?.pause()
    }

    /** Mark a failed load without tearing down the current service instance. */
    fun fail(message: String) {
        // Pauses rather than stops, so the playlist stays loaded while the state shows stopped
        // with the message.
        controller?.pause()
        _state.update {
            it.copy(
                isPlaying = false,
                playWhenReady = false,
                isStopped = true,
                isBuffering = false,
                errorMessage = message
            )
        }
    }

    fun togglePlayPause() {
        val ctrl = controller ?: return
        // While buffering with playWhenReady set, isPlaying is false, so playWhenReady decides
        // between pausing and playing; an ended or failed (idle) player shows Play, so it plays.
        val stopped = ctrl.playbackState == Player.STATE_IDLE || ctrl.playbackState == Player.STATE_ENDED
        // Example: after the player ends, playWhenReady may still be true, but stopped forces
        // play().
        if (ctrl.playWhenReady && !stopped) ctrl.pause() else ctrl.play()
    }

    /**
     * Rebuilds the full list from the controller on every call; a missing title becomes an empty
     * string.
     */
    private fun syncQueue() {
        val ctrl = controller ?: return
        val items = (0 until ctrl.mediaItemCount).map { i ->
            val item = ctrl.getMediaItemAt(i)
            QueueItem(
                songId = item.mediaId,
                title = item.mediaMetadata.title?.toString().orEmpty(),
                artistName = item.mediaMetadata.artist?.toString(),
                artworkUrl = item.mediaMetadata.artworkUri?.toString()
            )
        }
        _state.update { it.copy(queue = items, queueIndex = ctrl.currentMediaItemIndex.coerceAtLeast(0)) }
    }

    fun next() {
        val ctrl = controller ?: return
        if (ctrl.repeatMode == Player.REPEAT_MODE_ONE) {
            // In repeat-one mode, move to the following item explicitly, wrapping around.
            val count = ctrl.mediaItemCount
            if (count == 0) return
            // Example: with 3 items and index 2, next wraps around to index 0.
            val next = (ctrl.currentMediaItemIndex + 1) % count
            ctrl.seekTo(next, 0L)
            return
        }
        // In repeat-off mode on the last item this does nothing.
        if (!ctrl.hasNextMediaItem() && ctrl.repeatMode == Player.REPEAT_MODE_OFF) return
        ctrl.seekToNext()
    }

    fun previous() {
        val ctrl = controller ?: return
        // More than 3000 ms into a track, previous restarts it instead of changing tracks.
        if (ctrl.currentPosition > RESTART_THRESHOLD_MS) {
            ctrl.seekTo(0)
        } else if (ctrl.repeatMode == Player.REPEAT_MODE_ONE) {
            val count = ctrl.mediaItemCount
            if (count == 0) return
            // Example: with 3 items and index 0, (0 - 1 + 3) % 3 gives 2.
            val previous = (ctrl.currentMediaItemIndex - 1 + count) % count
            ctrl.seekTo(previous, 0L)
        } else {
            ctrl.seekToPrevious()
        }
    }

    fun cycleRepeatMode() {
        val ctrl = controller ?: return
        // Cycles off, then all, then one, then off again; any other value goes to off.
        ctrl.repeatMode = when (ctrl.repeatMode) {
            Player.REPEAT_MODE_OFF -> Player.REPEAT_MODE_ALL
            Player.REPEAT_MODE_ALL -> Player.REPEAT_MODE_ONE
            else -> Player.REPEAT_MODE_OFF
        }
        // State is updated directly from the value just set, without waiting for
        // onRepeatModeChanged.
        _state.update { it.copy(repeatMode = ctrl.repeatMode.toRepeatMode()) }
    }

    fun toggleShuffle() {
        setShuffle(!_state.value.shuffleEnabled)
    }

    /** Player-level shuffle stays off; only the flag in the state is tracked. */
    fun setShuffle(enabled: Boolean) {
        // The controller's shuffle is always set to false; only the requested flag is stored.
        controller?.setShuffleModeEnabled(false)
        _state.update { it.copy(shuffleEnabled = enabled) }
    }

    fun queueSongIds(): List<String> {
        val ctrl = controller ?: return emptyList()
        return (0 until ctrl.mediaItemCount).map { ctrl.getMediaItemAt(it).mediaId }
    }

    /**
     * Reorder upcoming items (after the current one) to match [desiredOrder]
     * (song ids, front to back).
     */
    fun reorderAfterCurrent(desiredOrder: List<String>) {
        val ctrl = controller ?: return
        // Only items after the current one are touched; if the current item is last, nothing
        // moves.
        val start = ctrl.currentMediaItemIndex + 1
        if (start >= ctrl.mediaItemCount) return
        // Greedy placement: for each offset, the wanted id is searched from the target slot onward
        // and moved there. Example: upcoming [a,b,c] with desired [c,a] moves c to the front,
        // giving [c,a,b], and a is already in place.
        desiredOrder.forEachIndexed { offset, songId ->
            val target = start + offset
            // Desired entries beyond the upcoming items are ignored, and an id that cannot be
            // found leaves its slot unchanged.
            if (target >= ctrl.mediaItemCount) return@forEachIndexed
            val from = (target until ctrl.mediaItemCount)
                .firstOrNull { ctrl.getMediaItemAt(it).mediaId == songId }
            if (from != null && from != target) {
                ctrl.moveMediaItem(from, target)
            }
        }
        syncQueue()
    }

    /**
     * If playback has ended, continue with the next queue item when there is one.
     */
    fun continueIfEnded() {
        val ctrl = controller ?: return
        // Acts only in the ended state and does not wrap past the last item.
        if (ctrl.playbackState != Player.STATE_ENDED) return
        val next = ctrl.currentMediaItemIndex + 1
        if (next in 0 until ctrl.mediaItemCount) {
            ctrl.seekTo(next, 0L)
            ctrl.play()
        }
    }

    /** Skip directly to a specific index in the current queue. */
    fun playQueueIndex(index: Int) {
        val ctrl = controller ?: return
        if (index !in 0 until ctrl.mediaItemCount) return
        ctrl.seekTo(index, 0L)
        ctrl.play()
    }

    /** Remove a queue entry that is not currently playing. */
    fun removeQueueItem(index: Int) {
        val ctrl = controller ?: return
        if (index !in 0 until ctrl.mediaItemCount) return
        // The current item cannot be removed.
        if (index == ctrl.currentMediaItemIndex) return
        ctrl.removeMediaItem(index)
        syncQueue()
    }

    /** Move a queue entry from one index to another. */
    fun moveQueueItem(from: Int, to: Int) {
        val ctrl = controller ?: return
        val count = ctrl.mediaItemCount
        // Out-of-range indices, or from equal to to, leave the queue unchanged.
        if (from !in 0 until count || to !in 0 until count || from == to) return
        ctrl.moveMediaItem(from, to)
        syncQueue()
    }

    fun currentPositionMs(): Long = controller?.currentPosition?.coerceAtLeast(0) ?: 0

    fun isPlaying(): Boolean = controller?.isPlaying == true

    fun seekTo(positionMs: Long) {
        controller?.seekTo(positionMs)
        // The state position is written at once instead of waiting for the next refreshPosition.
        _state.update { it.copy(positionMs = positionMs) }
    }

    /**
     * The listener never updates positionMs, so besides seeks and transitions, this call is what
     * keeps the state position current.
     */
    fun refreshPosition() {
        val ctrl = controller ?: return
        val durationMs = ctrl.duration
        _state.update {
            it.copy(
                positionMs = ctrl.currentPosition.coerceAtLeast(0),
                durationMs = durationMs.takeIf { d -> d > 0 } ?: it.durationMs
            )
        }
    }

    fun release() {
        // The flag is set first so that a connection callback still in flight releases its own
        // controller.
        released = true
        controller?.removeListener(listener)
        controller?.release()
        controller = null
    }

    private fun durationOrKeep(current: Long): Long {
        val ctrl = controller ?: return current
        val dur = ctrl.duration
        // A non-positive duration means the player has none yet, so the caller's current value is
        // kept.
        return if (dur > 0) dur else current
    }

    private fun Int.toRepeatMode(): RepeatMode {
        return when (this) {
            // Any value besides all and one maps to OFF.
            Player.REPEAT_MODE_ALL -> RepeatMode.ALL
            Player.REPEAT_MODE_ONE -> RepeatMode.ONE
            else -> RepeatMode.OFF
        }
    }

    private companion object {
        const val RESTART_THRESHOLD_MS = 3_000L
    }
}
