/*
 * Describes one song to play: its id, stream url, display details and an optional duration hint.
 */
package com.torrador.app.data.playback

data class PlaybackRequest(
    val songId: String,
    val url: String,
    val title: String,
    val artistName: String?,
    val artworkUrl: String?,
    val durationHintMs: Long?,
)
