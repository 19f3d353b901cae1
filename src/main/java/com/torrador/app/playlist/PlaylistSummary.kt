/*
 * Pairs a Playlist with display data: song count, optional artwork and song membership flags.
 */
package com.torrador.app.playlist

data class PlaylistSummary(
    val playlist: Playlist,
    val songCount: Int,
    val artworkPath: String?,
    val containsSong: Boolean,
    val canRemoveSong: Boolean = false
) {
    val id: String
        get() = playlist.id

    val title: String
        get() = playlist.title

    /**
     * Singular only for exactly one; zero gives "0 songs".
     */
    val countLabel: String
        get() = if (songCount == 1) {
            "1 song"
        } else {
            "$songCount songs"
        }
}
