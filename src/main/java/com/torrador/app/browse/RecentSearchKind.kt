/*
 * The three kinds a recent-search entry can have; entries default to QUERY.
 */
package com.torrador.app.browse

enum class RecentSearchKind {
    QUERY,
    SONG,
    ARTIST,
}
