package com.torrador.app.browse

import com.torrador.app.song.PlayedRow
import kotlin.collections.Grouping

/**
 * Groups played rows by song id for [BrowseViewModel.returningPicks].
 */
internal class ReturningPicksGrouping(private val source: Iterable<PlayedRow>) : Grouping<PlayedRow, String> {
    override fun sourceIterator(): Iterator<PlayedRow> = source.iterator()

    /**
     * Rows sharing a song id form one group, visited in source order.
     */
    override fun keyOf(element: PlayedRow): String = element.songId
}
