package com.torrador.app.report

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A content report as serialized on the wire, using snake_case field names.
 */
@Serializable
data class ContentReport(
    @SerialName("reporter_id") val reporterUserId: String,
    @SerialName("target_type") val subjectType: String,
    @SerialName("target_id") val subjectId: String,
    @SerialName("subject_label") val subjectLabel: String? = null,

    @SerialName("reported_user_id") val reportedUserId: String? = null,
    @SerialName("reported_artist_id") val reportedArtistId: String? = null,

    /** The [ReportReason.value] code, kept as a plain string. */
    val reason: String,
    @SerialName("violation_areas") val violationAreas: List<String> = emptyList(),
    val details: String,

    @SerialName("reporter_name") val reporterName: String,

    @SerialName("good_faith") val goodFaith: Boolean,

    /** See [ReportReason.priority]. */
    val priority: Int = 1,
)
