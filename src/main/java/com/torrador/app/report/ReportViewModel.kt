/*
 * Drives a multi-step report sheet: open resets the state for one target, the reason and details
 * steps edit a single immutable ReportUiState through copy-based updates, and submit builds a
 * ContentReport from that state and hands it to the repository. The reporter id lives outside the
 * UI state, so setUser must be called before submit and survives open and close. The repository
 * result either moves the sheet to the SENT step or sets an error message.
 */
package com.torrador.app.report

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.data.remote.ErrorMessages
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds the state of the report sheet.
 */
class ReportViewModel(
    private val repository: ReportRepository = ReportRepository()
) : ViewModel() {

    /**
     * All screen state sits in one value that is replaced via update, so observers of uiState get
     * a whole snapshot at a time.
     */
    private val _uiState = MutableStateFlow(ReportUiState())
    val uiState: StateFlow<ReportUiState> = _uiState.asStateFlow()

    /**
     * Kept apart from the UI state, so open and close leave it in place; submit refuses to send
     * while it is null.
     */
    private var userId: String? = null

    fun setUser(userId: String) {
        this.userId = userId
    }

    /** Step 0 — start again for a given subject. */
    fun open(target: ReportTarget) {
        // Builds a fresh state rather than copying, so any reason, details, name or error left
        // from an earlier report is dropped.
        _uiState.value = ReportUiState(target = target)
    }

    fun close() { _uiState.value = ReportUiState() }

    /** Step 1 — choose why. */
    fun selectReason(reason: ReportReason) {
        // Each edit clears errorMessage so a stale failure text does not stay under changed input.
        _uiState.update { it.copy(reason = reason, errorMessage = null) }
    }

    /** Moves on to the details step, if a reason is picked. */
    fun continueToDetails() {
        _uiState.update {
            // When the guard fails the same instance is returned, so the state does not change.
            if (it.canContinue) it.copy(step = ReportStep.DETAILS) else it
        }
    }

    fun backToReasons() {
        // Hides field errors, so they reappear only after the next incomplete submit.
        _uiState.update { it.copy(step = ReportStep.REASON, showProblems = false, errorMessage = null) }
    }

    /** Step 2 — where the problem is. */
    fun selectArea(area: ViolationArea) {
        _uiState.update { it.copy(area = area, errorMessage = null) }
    }

    fun onDetailsChange(value: String) {
        // Longer input is cut, not rejected; a 2,500-character paste keeps its first 2,000
        // characters.
        _uiState.update { it.copy(details = value.take(MAX_LENGTH), errorMessage = null) }
    }

    fun onNameChange(value: String) {
        _uiState.update { it.copy(reporterName = value.take(MAX_NAME), errorMessage = null) }
    }

    fun setGoodFaith(value: Boolean) {
        _uiState.update { it.copy(goodFaith = value, errorMessage = null) }
    }

    /**
     * Files the report. If the form is not complete it only turns on the
     * field errors; on success it moves to the confirmation step and on
     * failure it shows a message to the user.
     */
    fun submit() {
        val state = _uiState.value
        // Without a target or reason, submit does nothing, not even showing field errors.
        val target = state.target ?: return
        val reason = state.reason ?: return
        val reporter = userId

        // Completeness is checked before sign-in, so an incomplete form shows its field problems
        // even when no user is set.
        if (!state.canSubmit) {
            _uiState.update { it.copy(showProblems = true) }
            return
        }
        if (reporter == null) {
            _uiState.update { it.copy(errorMessage = "You need to be signed in to report.") }
            return
        }
        // Set before the coroutine starts, so the UI can show the pending send at once.
        _uiState.update { it.copy(isSubmitting = true, errorMessage = null) }

        viewModelScope.launch {
            // Built from the snapshot read at the top of submit, so edits made while the request
            // runs do not change what is sent.
            val payload = ContentReport(
                reporterUserId = reporter,
                subjectType = target.subjectType.value,
                subjectId = target.subjectId,
                subjectLabel = target.subjectLabel,
                reportedUserId = target.reportedUserId,
                reportedArtistId = target.reportedArtistId,
                reason = reason.value,
                violationAreas = listOfNotNull(state.area?.value),
                details = state.trimmedDetails,
                reporterName = state.trimmedName,
                goodFaith = true,
                priority = reason.priority
            )
            repository.submit(payload).fold(
                onSuccess = {
                    _uiState.update { it.copy(isSubmitting = false, step = ReportStep.SENT) }
                },
                onFailure = { error ->
                    val message = when {
                        // Duplicate and policy errors get fixed texts; any other error goes to
                        // ErrorMessages.friendly with a fallback text.
                        ReportRepository.isDuplicate(error) ->
                            "You have already reported this, and we are still looking at it. There is no need to send it again."
                        ReportRepository.isBlockedByPolicy(error) ->
                            "This account cannot file reports. If you think that is wrong, contact support."
                        else -> ErrorMessages.friendly(
                            error,
                            "Could not send that report. Check your connection and try again."
                        )
                    }
                    _uiState.update { it.copy(isSubmitting = false, errorMessage = message) }
                }
            )
        }
    }

    private companion object {
        const val MAX_LENGTH = 2000
        const val MAX_NAME = 120
    }
}
