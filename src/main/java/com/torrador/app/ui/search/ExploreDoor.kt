package com.torrador.app.ui.search

import com.torrador.app.browse.SearchFilter

/**
 * A category offered on the explore page; [filter] is the search filter it opens, or null
 * for doors that aren't backed by a search filter.
 */
enum class ExploreDoor(
    val label: String,
    val filter: SearchFilter?,
) {
    /**
     * Only GENRES below has a null filter, so it opens no search filter.
     */
    ARTISTS("Artists", SearchFilter.ARTISTS),
    SONGS("Songs", SearchFilter.SONGS),
    ALBUMS("Albums", SearchFilter.ALBUMS),
    PLAYLISTS("Playlists", SearchFilter.PLAYLISTS),
    GENRES("Genres", null),
}
