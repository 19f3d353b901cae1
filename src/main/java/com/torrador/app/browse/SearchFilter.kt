/*
 * Search result categories, each with the label used to display it.
 */
package com.torrador.app.browse

enum class SearchFilter(val label: String) {
    ALL("All"),
    ARTISTS("Artists"),
    SONGS("Songs"),
    ALBUMS("Albums"),
    PLAYLISTS("Playlists"),
    LISTENERS("Listeners")
}
