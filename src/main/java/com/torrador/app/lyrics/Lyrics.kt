package com.torrador.app.lyrics

/**
 * A sheet of lyrics once it has been read into something the player can use.
 *
 * It carries its own position lookup so playback code never has to know what a
 * timestamp looks like.
 */
data class Lyrics(
    val songId: String,
    val lines: List<LyricLine>,
    val updatedAt: String? = null,
) {
    /** Indices and their timestamps for non-blank timed lines. Derived once. */
    private val timed: List<Pair<Int, Long>> = lines.withIndex().mapNotNull { (i, line) ->
        val t = line.startMs?.takeIf { line.text.isNotBlank() }
        // Blank lines are skipped even when timed, so the active line is never blank.
        if (t != null) i to t.toLong() else null
    }

    /** True when any line has a timing. */
    val isSynced: Boolean get() = lines.any { it.startMs != null }
    /**
     * True when there are no lines at all.
     */
    val isEmpty: Boolean get() = lines.all { it.text.isBlank() }
    val text: String get() = lines.joinToString("\n") { it.text }

    /**
     * The index of the line being sung at [positionMs], or -1 before the
     * first one.
     *
     * Last line whose timestamp is not after the position, found by binary
     * search.
     */
    fun activeLineAt(positionMs: Long): Int {
        // The binary search assumes timestamps rise with line order; unsorted times give wrong
        // results.
        if (timed.isEmpty()) return -1
        var lo = 0
        var hi = timed.lastIndex
        var found = -1
        while (lo <= hi) {
            val mid = (lo + hi) ushr 1
            if (timed[mid].second <= positionMs) {
                found = mid
                lo = mid + 1
            } else {
                hi = mid - 1
            }
        }
        // Maps the timed entry back to its index in lines.
        return if (found == -1) -1 else timed[found].first
    }

    /**
     * How far through [index] the voice has got, 0f..1f.
     *
     * Estimated from the line's length, capped by the time until the next
     * timed line.
     */
    fun progressWithinLine(index: Int, positionMs: Long): Float {
        val line = lines.getOrNull(index) ?: return 0f
        val start = line.startMs?.toLong() ?: return 0f
        // Without a later timed line, a five-second tail is assumed.
        val nextStart = timed.firstOrNull { it.second > start }?.second ?: (start + TAIL_MS)
        val span = (nextStart - start).coerceAtLeast(1L)
        // For example, 20 characters give 1400 ms, cut to 1000 ms when the next line starts 1000
        // ms later; 500 ms in reads 0.5.
        val sung = (line.text.length * MS_PER_CHARACTER).coerceAtLeast(MIN_SUNG_MS).coerceAtMost(span)
        return ((positionMs - start).toFloat() / sung).coerceIn(0f, 1f)
    }

    companion object {
        const val MAX_LINES = 400
        const val MAX_CHARS = 10_000

        /** Trimmed of trailing space per line, blank edges removed. */
        fun normalize(raw: String): String = raw
            .replace("\r\n", "\n")
            .replace('\r', '\n')
            .lines()
            .map { it.trimEnd() }
            .dropWhile { it.isBlank() }
            .dropLastWhile { it.isBlank() }
            .joinToString("\n")

        fun linesOf(raw: String): List<String> {
            val n = normalize(raw)
            // An empty string would otherwise split into one empty line.
            return if (n.isEmpty()) emptyList() else n.split("\n")
        }

        fun from(row: LyricsRow): Lyrics {
            // Timings pair with lines by position; missing entries leave a line untimed.
            val ls = row.content.split("\n")
            val times = row.lineTimes
            return Lyrics(
                songId = row.songId,
                lines = ls.mapIndexed { i, text ->
                    LyricLine(text = text.trimEnd(), startMs = times?.getOrNull(i))
                },
                updatedAt = row.updatedAt,
            )
        }

        fun blank(songId: String): Lyrics = Lyrics(songId, emptyList(), null)

        private const val MS_PER_CHARACTER = 70L
        private const val MIN_SUNG_MS = 900L
        private const val TAIL_MS = 5_000L
    }
}
