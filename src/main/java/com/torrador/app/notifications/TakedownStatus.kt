package com.torrador.app.notifications

import com.torrador.app.ui.components.isWithinDays
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Server-side state of one takedown notice, mapped from its JSON row.
 */
@Serializable
data class TakedownStatus(
    val id: String,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("is_strike") val isStrike: Boolean = false,
    @SerialName("strike_ends_at") val strikeEndsAt: String? = null,
    @SerialName("reversed_at") val reversedAt: String? = null,
    @SerialName("dispute_status") val disputeStatus: String? = null,
    @SerialName("disputed_at") val disputedAt: String? = null,
) {
    /**
     * True iff the takedown is not reversed, has no dispute status yet,
     * and was created within the last [DISPUTE_DAYS] days.
     */
    val canDispute: Boolean
        get() = reversedAt == null &&
            disputeStatus == null &&
            isWithinDays(createdAt, DISPUTE_DAYS)

    /**
     * Companion members are not serialized, so this window never comes from the JSON row.
     * canDispute re-reads it on every access, so changing it moves the cutoff for every notice,
     * including ones already loaded.
     */
    companion object {
        /** Days from `created_at` until the dispute window closes. */
        const val DISPUTE_DAYS = 14L
    }
}
