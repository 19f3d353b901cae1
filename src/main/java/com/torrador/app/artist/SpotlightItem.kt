/*
 * Gives songs, albums and playlists one shared card shape: each variant maps its wrapped model
 * onto key, artwork, title, label and artist name, while meta (and, for tracks, label) is passed
 * in. Because a playlist's artist name is always null, its billing text is just its title.
 */
package com.torrador.app.artist

import com.torrador.app.album.Album
import com.torrador.app.album.releaseKindLabel
import com.torrador.app.playlist.Playlist
import com.torrador.app.song.SongWithArtist

sealed interface SpotlightItem {
    val key: String
    val artworkPath: String?
    val title: String
    val label: String
    val meta: String
    val artistName: String?

    /** "Artist - Song" (or "Artist - Album"); falls back to the bare title. */
    val billing: String
        get() = artistName?.takeIf { it.isNotBlank() }?.let { "$it - $title" } ?: title

    data class Track(
        val song: SongWithArtist,
        override val label: String,
        override val meta: String,
    ) : SpotlightItem {
        /**
         * The per-type prefix keeps a song and an album with the same id apart, for example
         * spotlight-song-7 versus spotlight-album-7.
         */
        override val key: String get() = "spotlight-song-${song.id}"
        override val artworkPath: String? get() = song.artworkPath
        override val title: String get() = song.title
        override val artistName: String? get() = song.artist?.artistName
    }

    data class Release(
        val album: Album,
        override val meta: String
    ) : SpotlightItem {
        override val key: String get() = "spotlight-album-${album.id}"
        override val artworkPath: String? get() = album.coverPath
        override val title: String get() = album.title
        /**
         * An upcoming album reads Coming soon whatever its release kind; any other album takes its
         * label from releaseKindLabel.
         */
        override val label: String
            get() = if (album.isUpcoming) "Coming soon" else releaseKindLabel(album.releaseKind)
        override val artistName: String? get() = album.artist?.artistName
    }

    data class PlaylistCard(
        val playlist: Playlist,
        override val meta: String
    ) : SpotlightItem {
        override val key: String get() = "spotlight-playlist-${playlist.id}"
        override val artworkPath: String? get() = playlist.displayCoverPath
        override val title: String get() = playlist.title
        override val label: String get() = "Playlist"
        override val artistName: String? get() = null
    }
}
