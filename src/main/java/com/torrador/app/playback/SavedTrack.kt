package com.torrador.app.playback

import com.torrador.app.song.Song
import kotlinx.serialization.Serializable

/**
 * A saved track.
 *
 * @property song        The playable [Song].
 * @property artistName  Display name of the artist, or null.
 * @property artworkUrl  Artwork URL, or null.
 */
@Serializable
data class SavedTrack(
    val song: Song,
    val artistName: String? = null,
    val artworkUrl: String? = null,
)
