package com.torrador.app.song

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One artist feature on a song.
 */
@Serializable
data class SongFeature(
    @SerialName("artist_id") val artistId: String = "",
    val position: Int = 0,
    /** Feature status; only "accepted" counts as accepted (see [isAccepted]). */
    val status: String = "accepted",
    /** Nested artist profile; null when absent. */
    @SerialName("artist_profiles") val artist: ArtistSummary? = null
) {
    /**
     * True only when [status] is "accepted"; every other status is treated as not accepted.
     */
    val isAccepted: Boolean get() = status == ACCEPTED

    companion object {
        /**
         * Must stay equal to the default of status, so a feature decoded without a status field
         * still counts as accepted; matching is case-sensitive.
         */
        const val ACCEPTED = "accepted"
        const val PENDING = "pending"
        const val DECLINED = "declined"
    }
}
