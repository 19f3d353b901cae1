package com.torrador.app.feed

import com.torrador.app.song.ArtistSummary
import com.torrador.app.song.SongWithArtist

/**
 * One row in the feed: a release announcement.
 */
data class FeedItem(
    val id: String,
    val artist: ArtistSummary?,
    val kind: FeedKind,
    val title: String,               // what was released (album/song title)
    val artworkPath: String?,
    val createdAt: String?,
    val song: SongWithArtist? = null,
    val albumId: String? = null,
) {
    /** True for collab releases. */
    val isCollab: Boolean get() = kind == FeedKind.COLLAB
}
