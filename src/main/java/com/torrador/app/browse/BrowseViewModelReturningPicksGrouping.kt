package com.torrador.app.browse

import com.torrador.app.song.PlayedRow
import java.util.UUID
import kotlin.collections.Grouping

/**
 * Groups played rows by song id for [BrowseViewModel.returningPicks].
 */
internal class ReturningPicksGrouping(private val source: Iterable<PlayedRow>) : Grouping<PlayedRow, UUID> {
    override fun sourceIterator(): Iterator<PlayedRow> = source.iterator()

    /**
     * Rows sharing a song id form one group, visited in source order.
     */
    override fun keyOf(element: PlayedRow): UUID = element.songId
}
