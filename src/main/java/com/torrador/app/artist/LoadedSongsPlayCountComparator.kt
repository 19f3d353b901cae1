package com.torrador.app.artist

import com.torrador.app.song.SongWithArtist
import kotlin.comparisons.compareValues

/** Most-listened first for the artist's loaded songs. */
internal object LoadedSongsPlayCountComparator : Comparator<SongWithArtist> {
    /**
     * Comparing b to a gives descending order, e.g. 12 plays before 3.
     */
    override fun compare(a: SongWithArtist, b: SongWithArtist): Int = compareValues(b.playCount, a.playCount)
}
