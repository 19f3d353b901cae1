package com.torrador.app.playback

import com.torrador.app.song.Song
import kotlinx.serialization.Serializable

/**
 * The last played track and position, persisted to SharedPreferences
 * with kotlinx-serialization.
 */
@Serializable
data class LastPlayed(
    val song: Song,
    val artistName: String? = null,
    val artworkUrl: String? = null,
    val positionMs: Long = 0L,
)
