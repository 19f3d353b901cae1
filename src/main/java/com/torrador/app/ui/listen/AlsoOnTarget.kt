package com.torrador.app.ui.listen

/** Whose "also on" links an [AlsoOnEditor] reads and saves. */
sealed interface AlsoOnTarget {
    /** A song's own links (without its album's). */
    data class Song(val id: String) : AlsoOnTarget
    /** An album's links. */
    data class Album(val id: String) : AlsoOnTarget
    /** The artist's own links, read by the owning user's id. */
    data class Artist(val userId: String) : AlsoOnTarget
}
