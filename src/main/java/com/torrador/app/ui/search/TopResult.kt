package com.torrador.app.ui.search

import com.torrador.app.song.ArtistSummary
import com.torrador.app.song.SongWithArtist

/** Top search hit: an album, an artist or a song. */
sealed interface TopResult {
    /**
     * Fully qualified because, inside this interface, the name Album means this nested class.
     */
    data class Album(val album: com.torrador.app.album.Album) : TopResult

    data class Artist(val artist: ArtistSummary) : TopResult

    data class Song(val song: SongWithArtist) : TopResult
}
