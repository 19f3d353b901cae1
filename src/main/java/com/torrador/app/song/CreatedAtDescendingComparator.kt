/*
 * Orders songs by createdAt text, newest first, by swapping the compared arguments.
 */
package com.torrador.app.song

import kotlin.comparisons.compareValues

class CreatedAtDescendingComparator<T> : Comparator<SongWithArtist> {
    override fun compare(left: SongWithArtist, right: SongWithArtist) =
        compareValues(right.createdAt.orEmpty(), left.createdAt.orEmpty())
}
