/*
 * Holds one user's verification request as a kotlinx-serializable record, whose status string is
 * read through flags matched against the companion's constants.
 */
package com.torrador.app.profile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VerificationRequest(
    @SerialName("user_id") val userId: String,
    val status: String = PENDING,
    val message: String? = null,
    @SerialName("decision_note") val decisionNote: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("decided_at") val decidedAt: String? = null,
) {
    /**
     * Matching is exact and case-sensitive, so a status such as "Pending" or any other unlisted
     * value leaves all three flags false.
     */
    val isPending: Boolean get() = status == PENDING
    val isDeclined: Boolean get() = status == DECLINED
    val isApproved: Boolean get() = status == APPROVED

    companion object {
        const val PENDING = "pending"
        const val APPROVED = "approved"
        const val DECLINED = "declined"
    }
}
