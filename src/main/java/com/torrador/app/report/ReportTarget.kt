package com.torrador.app.report

/**
 * What the sheet is reporting.
 */
data class ReportTarget(
    val subjectType: ReportSubjectType,
    /** The id of the reported object (song/artist/album/playlist id, or uuid string). */
    val subjectId: String,
    /** Human label captured at report time. */
    val subjectLabel: String,
    /** Id of the reported user, if any. */
    val reportedUserId: String? = null,
    val reportedArtistId: String? = null,
    /** Optional thumbnail for the target row in the sheet. */
    val subjectImageUrl: String? = null,
)
