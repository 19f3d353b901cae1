package com.torrador.app.playback

import com.torrador.app.data.playback.RepeatMode

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Starts an autoplay top-up when a non-repeating queue reaches its last song. Keyed by that song through
 * [autoplaySeed], so the same song doesn't launch a second top-up; leaving the end of the queue clears the seed.
 */
internal fun PlayerViewModel.onQueueEnd(queue: PlayerViewModel.QueueEnd, scope: CoroutineScope) {
    // An empty queue never counts as finished, so it clears the seed.
    val finished = queue.size > 0 && queue.index == queue.size - 1
    if (!finished) {
        autoplaySeed = null
        return
    }
    if (queue.repeat != RepeatMode.OFF) return
    if (!AutoplayStore.enabled.value) return
    val seed = queue.songId ?: return
    // A running top-up also blocks a new one, even for a different seed.
    if (seed == autoplaySeed || autoplayJob?.isActive == true) return
    autoplaySeed = seed
    autoplayJob = scope.launch { topUpAfter(seed) }
}
