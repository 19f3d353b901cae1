package com.torrador.app.playback

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import kotlin.math.max
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Play counts counted locally, per song id. Readers show whichever is larger, the server's number
 * or the one counted here, so a counted play shows up before the server confirms it.
 */
object PlayCountStore {
    private val _floors = MutableStateFlow<Map<String, Long>>(emptyMap())
    val floors: StateFlow<Map<String, Long>> = _floors.asStateFlow()

    /**
     * Counts one play of [songId]. [serverKnown] is the play count last reported by the server;
     * counting starts from the larger of it and the local count.
     */
    fun countPlay(songId: String, serverKnown: Long) {
        // Worked example: local 3 and server 5 give 6; local 7 and server 5 give 8.
        val next = max(_floors.value[songId] ?: 0L, serverKnown) + 1
        // next is computed outside update. This comparison keeps a larger count, stored in
        // between, from being lowered.
        _floors.update { floors -> if (next > (floors[songId] ?: 0L)) floors + (songId to next) else floors }
    }

    /** Drops all locally counted plays. */
    fun clear() {
        _floors.value = emptyMap()
    }
}

/**
 * The play count of [songId] to show: never smaller than [storedCount] nor than the count kept in
 * [PlayCountStore].
 */
@Composable
fun livePlayCount(songId: String, storedCount: Long): Long {
    val counted by PlayCountStore.floors.collectAsState()
    // With no local count this is 0, so storedCount is shown.
    return max(storedCount, counted[songId] ?: 0L)
}
