/*
 * Lists the artist tabs in declaration order, each with its display label.
 */
package com.torrador.app.artist

enum class ArtistTab(val label: String) {
    OVERVIEW("Overview"),
    MUSIC("Music"),
    PLAYLISTS("Playlists"),
    LIKED("Liked"),
    HISTORY("History"),
    ABOUT("About"),
}
