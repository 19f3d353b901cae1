package com.torrador.app.playback

/**
 * Decides, from the listened time reported for the current track, when [songId] has been played
 * long enough to count as one play.
 */
class PlayCounter {
    private var songId: String? = null
    private var listenedMs = 0L
    private var counted = false
    private var thresholdMs = DEFAULT_THRESHOLD_MS

    /**
     * Starts counting for [songId]. Tracks shorter than twice the default threshold count after
     * half of [durationMs]; all others after the default threshold.
     */
    fun startTrack(
        songId: String,
        durationMs: Long?,
    ) {
        this.songId = songId
        listenedMs = 0L
        counted = false
        // A 40 s track counts after 20 s, and a 90 s track after 30 s. A 60 s track gets 30 s
        // either way. Null or non-positive durations use 30 s.
        thresholdMs =
            if (durationMs != null && durationMs > 0 && durationMs < DEFAULT_THRESHOLD_MS * 2) {
                durationMs / 2
            } else {
                DEFAULT_THRESHOLD_MS
            }
    }

    /**
     * Adds [elapsedMs] of listened time. Returns the song id once, when the threshold is first
     * reached; otherwise null.
     */
    fun addListenedTime(elapsedMs: Long): String? {
        // Returns null before startTrack or after clear.
        val current = songId ?: return null
        // Non-positive elapsed time is ignored. Once counted, nothing is returned until the next
        // startTrack.
        if (counted || elapsedMs <= 0) return null
        listenedMs += elapsedMs
        if (listenedMs >= thresholdMs) {
            counted = true
            return current
        }
        return null
    }

    /** Forgets the current track. */
    fun clear() {
        // thresholdMs is left as is; startTrack always sets it again.
        songId = null
        listenedMs = 0L
        counted = false
    }

    private companion object {
        const val DEFAULT_THRESHOLD_MS = 30_000L
    }
}
