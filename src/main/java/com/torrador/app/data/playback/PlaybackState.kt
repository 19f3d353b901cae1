/*
 * Holds an immutable snapshot of the player with derived flags for the controls; the defaults mean
 * stopped with nothing loaded.
 */
package com.torrador.app.data.playback

data class PlaybackState(
    val songId: String? = null,
    val title: String? = null,
    val isPlaying: Boolean = false,
    val playWhenReady: Boolean = false,
    val isStopped: Boolean = true,
    val isBuffering: Boolean = false,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val errorMessage: String? = null,
    val repeatMode: RepeatMode = RepeatMode.OFF,
    val shuffleEnabled: Boolean = false,
    val queue: List<QueueItem> = emptyList(),
    val queueIndex: Int = 0,
) {
    val hasSong: Boolean get() = songId != null
    /**
     * Uses playWhenReady, not isPlaying, so the result can differ from isPlaying, for example when
     * play is requested but nothing is playing yet.
     */
    val showsPause: Boolean get() = playWhenReady && !isStopped
    /**
     * With OFF and a queue of 3, index 2 gives false; an empty queue has lastIndex -1, so index 0
     * also gives false.
     */
    val hasNext: Boolean
        get() = repeatMode != RepeatMode.OFF || queueIndex < queue.lastIndex
    val hasPrevious: Boolean
        get() = repeatMode != RepeatMode.OFF || queueIndex > 0

    /** The same state at position 0, so that position ticks compare equal. */
    fun withoutPosition(): PlaybackState = copy(positionMs = 0L)
}
