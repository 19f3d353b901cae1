/*
 * Spotlight gives a featured album or song one shape, so a profile can show either through the
 * same title, subtitle and artwork fields.
 */
package com.torrador.app.profile

import com.torrador.app.album.Album
import com.torrador.app.song.SongWithArtist

/**
 * A track or release featured on an artist's profile.
 */
sealed interface Spotlight {
    val title: String
    val subtitle: String
    val artworkPath: String?

    data class Release(val album: Album) : Spotlight {
        override val title get() = album.title
        // Without an artist, the subtitle is an empty string rather than null.
        override val subtitle get() = album.artist?.artistName ?: ""
        override val artworkPath get() = album.coverPath
    }

    data class Track(val song: SongWithArtist) : Spotlight {
        override val title get() = song.title
        override val subtitle get() = song.artist?.artistName ?: ""
        override val artworkPath get() = song.artworkPath
    }
}
