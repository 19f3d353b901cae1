package com.torrador.app.browse

import com.torrador.app.album.Album
import com.torrador.app.song.SongWithArtist

/**
 * A library item, either a track or a record, so one grid can render either.
 */
sealed interface StarterItem {
    val id: String

    /**
     * The prefixes keep a song and an album that share an id from colliding in the grid.
     */
    data class Track(val song: SongWithArtist) : StarterItem { override val id get() = "song-${song.id}" }
    data class Record(val album: Album) : StarterItem { override val id get() = "album-${album.id}" }
}
