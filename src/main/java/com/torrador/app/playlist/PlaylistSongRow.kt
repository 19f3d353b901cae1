/*
 * Models serialized playlist–song link rows and a Grouping that keys them by playlist id, letting
 * callers aggregate songs per playlist.
 */
package com.torrador.app.playlist

import kotlin.collections.Grouping
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let rows missing either field still decode.
 */
@Serializable
internal data class PlaylistSongRow(
    @SerialName("playlist_id") val playlistId: String = "",
    @SerialName("song_id") val songId: String = "",
)

// Groups song rows by the playlist they belong to.
internal class PlaylistsContainingGroupingBy(private val src: Iterable<PlaylistSongRow>) : Grouping<PlaylistSongRow, String> {
    /**
     * Each grouping operation calls this afresh, so src must be re-iterable.
     */
    override fun sourceIterator(): Iterator<PlaylistSongRow> = src.iterator()
    override fun keyOf(element: PlaylistSongRow): String = element.playlistId
}
