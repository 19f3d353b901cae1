/*
 * Holds a fixed, ordered list of nineteen genre display labels as plain strings, with "Other" last
 * as a catch-all.
 */
package com.torrador.app.song

object Genres {
    val ALL: List<String> = listOf(
        "Hip-Hop/Rap",
        "R&B",
        "Pop",
        "Rock",
        "Metal",
        "Indie",
        "Electronic",
        "House",
        "Techno",
        "Drum & bass",
        "Afrobeats",
        "Latin",
        "Jazz",
        "Classical",
        "Country",
        "Folk",
        "Lo-fi",
        "Experimental",
        "Other"
    )
}
