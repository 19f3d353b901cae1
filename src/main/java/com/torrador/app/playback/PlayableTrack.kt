package com.torrador.app.playback

import com.torrador.app.song.Song

/**
 * A [Song] together with the artist name and artwork URL to show while it plays.
 */
data class PlayableTrack(
    val song: Song,
    val artistName: String?,
    val artworkUrl: String?,
)
