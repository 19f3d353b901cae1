package com.torrador.app.browse

import com.torrador.app.song.SongWithArtist
import java.time.Duration

data class GeneratedPlaylist(
    val id: String,
    val title: String,
    val description: String,
    val songs: List<SongWithArtist>,
    /** When the playlist was assembled, as an epoch-millis instant. */
    val generatedAt: Long,
    /** The signal this playlist was built on, or 0 when it has none. */
    val signal: Int = 0,
) {
    val isEmpty: Boolean get() = songs.isEmpty()

    /** First song's artwork, used as the tile cover. */
    val coverPath: String? get() = songs.firstOrNull()?.artworkPath

    /** How long ago the playlist was assembled, based on [generatedAt]. */
    val updatedLabel: String
        get() {
            // A future generatedAt gives negative days, which reads as today.
            val days = Duration.ofMillis(System.currentTimeMillis() - generatedAt).toDays()
            return when {
                days <= 0 -> "Updated today"
                days == 1L -> "Updated yesterday"
                days < 7 -> "Updated ${days}d ago"
                else -> "Updated ${days / 7}w ago"
            }
        }

    val songCount: Int get() = songs.size

    /** Up to three unique artist names, for the tile subtitle. */
    val artistLine: String
        get() = songs.mapNotNull { it.artist?.artistName?.takeIf(String::isNotBlank) }
            .distinct().take(3).joinToString(", ")
}
