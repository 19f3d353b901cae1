package com.torrador.app.playback

import com.torrador.app.song.Song

/**
 * The track currently playing.
 *
 * @param artistName the artist's name, or null if unknown.
 */
data class CurrentTrack(
    val song: Song,
    val artistName: String?,
    val artworkUrl: String?,
)
