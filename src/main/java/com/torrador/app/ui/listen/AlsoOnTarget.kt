package com.torrador.app.ui.listen

/** Whose "also on" links [AlsoOnEditor] edits: a song, an album, or the artist owned by a user. */
sealed interface AlsoOnTarget {
    data class Song(val id: String) : AlsoOnTarget
    data class Album(val id: String) : AlsoOnTarget
    data class Artist(val userId: String) : AlsoOnTarget
}
