package com.torrador.app.lyrics

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.data.remote.ErrorMessages
import com.torrador.app.data.storage.AudioStorage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.math.max
import kotlin.math.min

class LyricsEditorViewModel(
    private val repository: LyricsRepository = LyricsRepository(),
    private val audioStorage: AudioStorage = AudioStorage(),
) : ViewModel() {

    private var userId: String? = null

    private val _uiState = MutableStateFlow(LyricsEditorUiState())
    val uiState: StateFlow<LyricsEditorUiState> = _uiState.asStateFlow()

    /**
     * Resolves a signed URL for [songId]'s audio when it is the open song and has no URL yet.
     * The result is dropped if another song was opened in the meantime.
     */
    fun loadAudio(songId: String, audioPath: String) {
        // The URL is only resolved for the open song, and only once per song.
        if (_uiState.value.songId != songId || _uiState.value.audioUrl != null) return
        viewModelScope.launch {
            val result = audioStorage.signedUrl(audioPath)
            // Another song may have been opened while the URL was resolving, so the song id is
            // checked again before the result is applied.
            _uiState.update { current ->
                if (current.songId != songId) current
                else result.fold(
                    onSuccess = { current.copy(audioUrl = it, audioFailed = false) },
                    onFailure = { current.copy(audioFailed = true) },
                )
            }
        }
    }

    /** Loads [songId]'s existing lyrics, or opens a blank editor when none are saved yet. */
    fun open(userId: String, songId: String, songTitle: String) {
        this.userId = userId
        // Reset transient state per song. The signed audio URL is per-song, so only carry it over
        // when it was resolved for this same song.
        val carryAudio = _uiState.value.takeIf { it.songId == songId }?.audioUrl
        _uiState.value = LyricsEditorUiState(songId = songId, songTitle = songTitle, audioUrl = carryAudio)

        viewModelScope.launch {
            val existing = repository.forSong(songId).getOrNull()
            // A reply for a song that is no longer open is dropped.
            _uiState.update { state ->
                if (state.songId != songId) state
                else state.copy(
                    text = existing?.text.orEmpty(),
                    times = existing?.lines?.map { it.startMs }.orEmpty(),
                    // A stored sync may have blank stanza-break lines — no line index sits on those.
                    stamped = if (existing?.isSynced == true) Lyrics.linesOf(existing.text).count { it.isNotBlank() } else 0,
                    isLoading = false,
                )
            }
        }
    }

    /** Updates the text; timings are kept only while the lines stay the same. */
    fun onTextChange(value: String) {
        _uiState.update { state ->
            val sameLines = Lyrics.linesOf(value) == state.lines
            state.copy(
                text = value,
                times = if (sameLines) state.times else emptyList(),
                stamped = if (sameLines) state.stamped else 0,
                resyncFrom = if (sameLines) state.resyncFrom else null,
                resyncEnd = if (sameLines) state.resyncEnd else null,
                resyncStart = if (sameLines) state.resyncStart else null,
                stampedBeforeResync = if (sameLines) state.stampedBeforeResync else 0,
                errorMessage = null,
            )
        }
    }

    fun setMode(mode: LyricsMode) = _uiState.update { it.copy(mode = mode, errorMessage = null) }

    /**
     * Stamps the current sync line at [positionMs] and advances to the next line.
     *
     * The stamp never lands before the previous timed line, and while resyncing it is clamped so
     * it can't pass the first timed line after [LyricsEditorUiState.resyncEnd].
     */
    fun stampLine(positionMs: Long) = _uiState.update { state ->
        val next = state.currentSyncIndex ?: return@update state
        // Only earlier lines are searched, so a stamp can't land before the last timed line above
        // it. For example, with times [1000, null, 2500] and next = 3, the landing is 2500, and a
        // position of 2000 is raised to 2500.
        val landing = state.times.take(next).filterNotNull().lastOrNull() ?: 0
        // resyncEnd is an ordinal into syncableIndices, not a line index. It is mapped to its line
        // first, and the first timed line after that line is the cap.
        val ceiling = state.resyncEnd?.let { end ->
            state.syncableIndices.getOrNull(end)?.let { idx -> state.times.drop(idx + 1).filterNotNull().firstOrNull() }
        }
        var stamp = positionMs.toInt().coerceAtLeast(landing)
        if (ceiling != null) stamp = stamp.coerceAtMost(ceiling)
        val grown = state.times.toMutableList().apply {
            // times can be shorter than lines, for instance empty after restartSync or a text
            // change. Padding with nulls gives the line being stamped a slot to write into.
            while (size < state.lines.size) add(null)
            this[next] = stamp
        }
        val newStamped = state.stamped + 1
        // Stamping past the resync end finishes the resync; progress never drops below what was
        // stamped before it began.
        val atResyncEnd = state.resyncEnd?.let { newStamped > it } == true
        if (atResyncEnd) {
            state.copy(
                times = grown,
                stamped = max(state.stampedBeforeResync, newStamped),
                resyncFrom = null,
                resyncEnd = null,
                resyncStart = null,
                errorMessage = null,
            )
        } else {
            state.copy(times = grown, stamped = newStamped, errorMessage = null)
        }
    }

    /** Starts choosing a resync range from [lineIndex] when it is a syncable line. */
    fun beginResync(lineIndex: Int) = _uiState.update { state ->
        if (lineIndex !in state.syncableIndices) return@update state
        state.copy(resyncFrom = lineIndex, resyncEnd = null)
    }

    /** Leaves resync mode, restoring the stamp count from before the resync. */
    fun cancelResync() = _uiState.update {
        it.copy(
            resyncFrom = null, resyncEnd = null, resyncStart = null,
            stamped = if (it.isResyncing) it.stampedBeforeResync else it.stamped,
        )
    }

    /**
     * Closes the resync range between [LyricsEditorUiState.resyncFrom] and [lineIndex]; stamping
     * restarts at the earlier of the two. Returns that line's current start time, or null when
     * [lineIndex] is not a valid end.
     */
    fun endResyncAt(lineIndex: Int): Int? {
        val state = _uiState.value
        val from = state.resyncFrom ?: return null
        if (lineIndex !in state.syncableIndices) return null
        val fromOrdinal = state.syncableIndices.indexOf(from)
        val endOrdinal = state.syncableIndices.indexOf(lineIndex)
        if (fromOrdinal < 0 || endOrdinal < 0) return null
        // The range can be picked in either order. For example, from ordinal 5 and end ordinal 2
        // gives stamped = 2 and resyncEnd = 5.
        val target = min(fromOrdinal, endOrdinal)
        val safeEnd = max(fromOrdinal, endOrdinal)
        _uiState.value = state.copy(
            stamped = target,
            resyncFrom = null,
            resyncEnd = safeEnd,
            resyncStart = target,
            stampedBeforeResync = state.stamped,
        )
        // This reads from the pre-copy state. The copy doesn't change times, so it returns the
        // time of the line where stamping restarts.
        return state.times.getOrNull(state.syncableIndices[target])
    }

    /** Unstamps the most recent line (during resync: only back to the resync boundary). */
    fun undoLastStamp(): Int? {
        val state = _uiState.value
        if (state.stamped == 0) return null
        val floor = state.resyncStart
        // While resyncing, undo can't go below the line the range started at.
        if (floor != null && state.stamped <= floor) return null
        // stamped - 1 is the ordinal of the last stamped line. It maps back to that line's index
        // in times.
        val undoneIndex = state.syncableIndices.getOrNull(state.stamped - 1) ?: return null
        val undoneAt = state.times.getOrNull(undoneIndex)
        val shrunk = state.times.toMutableList().also { times ->
            if (undoneIndex in times.indices) times[undoneIndex] = null
        }
        _uiState.value = state.copy(times = shrunk, stamped = state.stamped - 1)
        return undoneAt
    }

    /**
     * Moves one line's start time, clamped to its timed neighbours so the lyric can't be dragged
     * past a line it's meant to follow. Returns the new time, or null when nothing changed.
     */
    fun nudgeLine(index: Int, deltaMs: Int): Int? {
        val state = _uiState.value
        // Single-line moves are blocked while a resync range is being chosen or stamped.
        if (state.isResyncing || state.isChoosingResyncEnd) return null
        val current = state.times.getOrNull(index) ?: return null
        // Clamp between the previous and next *timed* lines — blank stanza breaks hold a slot in
        // `times` but carry no time.
        val previous = state.times.take(index).filterNotNull().lastOrNull() ?: 0
        val next = state.times.drop(index + 1).filterNotNull().firstOrNull()
        var newStart = (current + deltaMs).coerceAtLeast(previous)
        if (next != null) newStart = newStart.coerceAtMost(next)
        // The step was fully absorbed by the clamp, so nothing is written.
        if (newStart == current) return null

        val moved = state.times.toMutableList().also { it[index] = newStart }
        _uiState.value = state.copy(times = moved, errorMessage = null)
        return newStart
    }

    /**
     * Shifts every timed line by [deltaMs] in one step, clamped so the earliest line never goes
     * below zero.
     */
    fun shiftAll(deltaMs: Int) = _uiState.update { state ->
        if (state.isResyncing || state.isChoosingResyncEnd) return@update state
        // When nothing is timed, there is nothing to shift.
        val first = state.times.filterNotNull().minOrNull() ?: return@update state
        // The delta is clamped so the earliest line lands at zero at most. For example, with first
        // = 300 and delta -500, the shift is -300.
        val allowed = deltaMs.coerceAtLeast(-first)
        if (allowed == 0) return@update state
        state.copy(times = state.times.map { it?.plus(allowed) }, errorMessage = null)
    }

    /** Wipes every stamp so the creator re-times the whole song, but keeps the text as typed. */
    fun restartSync() = _uiState.update {
        it.copy(times = emptyList(), stamped = 0, resyncFrom = null, resyncEnd = null, resyncStart = null)
    }

    /** Spreads every syncable line evenly over [durationMs], leaving 4% free at each end. */
    fun spaceEvenly(durationMs: Long) = _uiState.update { state ->
        val indices = state.syncableIndices
        if (indices.isEmpty() || durationMs <= 0) return@update state
        // For example, a 100000 ms song with 4 lines gives lead 4000, exit 96000 and step 23000,
        // so the lines start at 4000, 27000, 50000 and 73000.
        val lead = (durationMs * 0.04).toLong()
        val exit = (durationMs * 0.96).toLong()
        val step = (exit - lead) / indices.size.coerceAtLeast(1)
        // Lines outside syncableIndices, such as blank stanza breaks, stay null.
        val spaced = MutableList<Int?>(state.lines.size) { null }
        indices.forEachIndexed { i, lineIndex -> spaced[lineIndex] = (lead + step * i).toInt() }
        state.copy(
            times = spaced, stamped = indices.size, errorMessage = null,
            resyncFrom = null, resyncEnd = null, resyncStart = null,
        )
    }

    fun save(onSaved: () -> Unit) {
        // The text and times are captured now. Edits made while the save runs are not part of this
        // request.
        val state = _uiState.value
        val songId = state.songId ?: return
        val userId = userId ?: return
        if (!state.canSave) return
        // Timings are sent only for a complete sync. Otherwise null is passed along with the text.
        val times = if (state.isSyncComplete) fullTimings(state) else null

        _uiState.update { it.copy(isSaving = true, errorMessage = null) }
        viewModelScope.launch {
            repository.save(songId, state.text, times, userId)
                .onSuccess { _uiState.update { it.copy(isSaving = false, isDone = true) }; onSaved() }
                .onFailure { e ->
                    _uiState.update {
                        it.copy(isSaving = false, errorMessage = ErrorMessages.friendly(e, "Could not save those lyrics."))
                    }
                }
        }
    }

    /** Removes this song's lyrics and reports back so the host can clear its editing state. */
    fun deleteLyrics(onDeleted: () -> Unit) {
        val songId = _uiState.value.songId ?: return
        _uiState.update { it.copy(isSaving = true, errorMessage = null) }
        viewModelScope.launch {
            repository.delete(songId)
                .onSuccess { _uiState.update { it.copy(isSaving = false, isDone = true) }; onDeleted() }
                .onFailure { e ->
                    _uiState.update {
                        it.copy(isSaving = false, errorMessage = ErrorMessages.friendly(e, "Could not remove those lyrics."))
                    }
                }
        }
    }

    /**
     * Gives every line a time by carrying the latest stamp forward over lines without one, so
     * the list never runs backwards.
     */
    private fun fullTimings(state: LyricsEditorUiState): List<Int> {
        var carry = 0
        return state.lines.indices.map { index ->
            carry = max(carry, state.times.getOrNull(index) ?: carry)
            carry
        }
    }
}
