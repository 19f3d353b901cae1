package com.torrador.app.lyrics

data class LyricsEditorUiState(
    val songId: String? = null,
    val songTitle: String = "",
    val mode: LyricsMode = LyricsMode.WRITE,
    val text: String = "",
    val times: List<Int?> = emptyList(),
    /** Count of lines stamped in the current sync pass. */
    val stamped: Int = 0,
    /** Resync bounds as indices into [syncableIndices]. */
    val resyncFrom: Int? = null,
    val resyncEnd: Int? = null,
    val resyncStart: Int? = null,
    val stampedBeforeResync: Int = 0,
    val isLoading: Boolean = true,
    val audioUrl: String? = null,
    val audioFailed: Boolean = false,
    val isSaving: Boolean = false,
    val isDone: Boolean = false,
    val errorMessage: String? = null,
) {
    val lines: List<String>
        get() = Lyrics.linesOf(text)

    /** Indices (into [lines]) of the non-blank lines the sync pass covers. */
    val syncableIndices: List<Int>
        get() = lines.indices.filter { lines[it].isNotBlank() }

    /**
     * A start line has been picked but no end yet.
     */
    val isChoosingResyncEnd: Boolean get() = resyncFrom != null && resyncEnd == null
    val isResyncing: Boolean get() = resyncEnd != null

    /** The inclusive range of absolute line indices covered by the resync, or null. */
    val resyncRange: IntRange?
        get() {
            val s = resyncStart ?: return null
            val e = resyncEnd ?: return null
            val indices = syncableIndices
            // Both bounds must still fall inside syncableIndices, or the result is null. The range
            // spans absolute indices, so blank lines in between are included. With lines ["a", "",
            // "b"], syncable [0, 2], s=0 and e=1 give 0..2.
            return indices.getOrNull(s)?.let { start -> indices.getOrNull(e)?.let { end -> start..end } }
        }

    /** Absolute line index currently being stamped, or null when done. */
    val currentSyncIndex: Int? get() = syncableIndices.getOrNull(stamped)

    /** Absolute line index of the syncable line after the current one, or null. */
    val nextSyncIndex: Int? get() = syncableIndices.getOrNull(stamped + 1)

    /**
     * Lyrics with no non-blank line never count as complete.
     */
    val isSyncComplete: Boolean get() = syncableIndices.isNotEmpty() && stamped >= syncableIndices.size

    val hasWords: Boolean get() = text.isNotBlank()

    /** True if the lyrics exceed the character or line-count limits. */
    val isTooLong: Boolean get() = text.length > 10000 || lines.size > 400

    val canSave: Boolean get() = hasWords && !isTooLong && !isSaving

    val hasPartialSync: Boolean get() = stamped > 0 && !isSyncComplete

    /** "N of M" of the syncable lines, with N clamped to the total. */
    val progressLabel: String
        get() {
            val total = syncableIndices.size
            // stamped is not bounded by the syncable count, so 7 stamped over 5 lines reads "5 of
            // 5 lines".
            return "${stamped.coerceAtMost(total)} of $total lines"
        }
}
