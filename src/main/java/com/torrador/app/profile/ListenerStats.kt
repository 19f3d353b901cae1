package com.torrador.app.profile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Listener statistics payload, serialized with snake_case keys. */
@Serializable
data class ListenerStats(
    @SerialName("shows_listening") val showsListening: Boolean = true,
    @SerialName("member_since") val memberSince: String? = null,
    @SerialName("signup_rank") val signupRank: Long = 0,
    /** This week's total listening time in minutes. */
    @SerialName("minutes_this_week") val minutesThisWeek: Long? = null,
    @SerialName("top_genres") val topGenres: List<GenreShare> = emptyList(),
    @SerialName("top_artist_id") val topArtistId: String? = null,
) {
    /** True when there are no minutes, no top genres and no top artist. */
    val isEmpty: Boolean
        get() = (minutesThisWeek ?: 0L) == 0L && topGenres.isEmpty() && topArtistId == null
}
