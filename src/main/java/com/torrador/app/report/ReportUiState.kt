/*
 * Holds the report sheet's input and derives validation flags from it. The sheet counts as open
 * while a target is set, and submitting needs every check to pass plus good-faith confirmation
 * with no submit in flight.
 */
package com.torrador.app.report

import kotlin.ranges.coerceAtLeast

/**
 * Everything the report sheet renders.
 */
data class ReportUiState(
    /** Null means the sheet is closed. */
    val target: ReportTarget? = null,
    val step: ReportStep = ReportStep.REASON,
    val reason: ReportReason? = null,
    val area: ViolationArea? = null,
    val details: String = "",
    val reporterName: String = "",
    val goodFaith: Boolean = false,
    val isSubmitting: Boolean = false,
    /** Whether validation problems are shown. */
    val showProblems: Boolean = false,
    val errorMessage: String? = null,
) {
    val isOpen: Boolean get() = target != null

    val trimmedDetails: String get() = details.trim()
    val trimmedName: String get() = reporterName.trim()

    /**
     * Lengths are measured after trimming, so surrounding whitespace never counts toward the
     * minimums.
     */
    val detailsTooShort: Boolean get() = trimmedDetails.length < MIN_DETAILS
    val nameMissing: Boolean get() = trimmedName.length < MIN_NAME
    val areaMissing: Boolean get() = area == null
    /**
     * With 15 trimmed characters this gives 5; with 25 it gives 0 instead of -5.
     */
    val detailsShortfall: Int get() = (MIN_DETAILS - trimmedDetails.length).coerceAtLeast(0)

    val canContinue: Boolean get() = reason != null
    /**
     * Unlike canContinue, this also turns false while isSubmitting is true.
     */
    val canSubmit: Boolean
        get() = reason != null && !detailsTooShort && !nameMissing && !areaMissing &&
            goodFaith && !isSubmitting

    companion object {
        const val MIN_DETAILS = 20
        const val MAX_DETAILS = 2_000
        const val MIN_NAME = 2
        const val MAX_NAME = 120
    }
}
