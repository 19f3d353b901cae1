package com.torrador.app.profile

import kotlinx.serialization.Serializable

/** One genre and its play count in a listener's top genres. */
@Serializable
data class GenreShare(
    val genre: String = "",
    val plays: Long = 0,
)
