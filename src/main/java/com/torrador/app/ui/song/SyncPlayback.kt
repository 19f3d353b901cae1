/*
 * Playback snapshot whose fields default to zero time, not playing, not ready.
 */
package com.torrador.app.ui.song

data class SyncPlayback(
    val positionMs: Long = 0L,
    val isPlaying: Boolean = false,
    val durationMs: Long = 0L,
    val isReady: Boolean = false,
)
