/*
 * Orders playlists by createdAt string, descending, treating a missing createdAt as empty.
 */
package com.torrador.app.playlist

import kotlin.comparisons.compareValues

class PublicByUserSortedByDescending<T> : Comparator<Playlist> {
    override fun compare(a: Playlist, b: Playlist): Int = compareValues(b.createdAt ?: "", a.createdAt ?: "")
}
