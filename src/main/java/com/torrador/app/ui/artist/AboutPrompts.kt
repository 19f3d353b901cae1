package com.torrador.app.ui.artist

/**
 * The guided About prompt system — fixed seed questions an artist can answer to build their
 * artist *statement*.
 *
 * One combined plain-text blob holds everything; the structure is recovered on parse and
 * rebuilt on compose. The order is **artist-first** (identity + influences before
 * career + personality) — see [ORDER].
 */
object AboutPrompts {

    const val STARTED = "How I started"
    const val SOUND = "My sound in three words"
    const val INSPIRED = "Inspired by"
    const val NEXT = "What's next"
    const val FUN = "Fun fact"

    /** Artist-first scaffold — identity + influences → career → personality. */
    val ORDER = listOf(INSPIRED, SOUND, STARTED, NEXT, FUN)

    /**
     * Declaration order, used to build PROMPT_RE and to restore canonical labels in parse; compose
     * writes in ORDER instead.
     */
    val ALL = listOf(STARTED, SOUND, INSPIRED, NEXT, FUN)

    /** Cross-genre "my sound" vocabulary. */
    val SOUND_WORDS = listOf(
        "Dark", "Melodic", "Heavy", "Chill", "Dreamy", "Euphoric", "Emotional", "Energetic",
        "Atmospheric", "Hypnotic", "Raw", "Smooth", "Gritty", "Aggressive", "Uplifting",
        "Nostalgic", "Bittersweet", "Romantic", "Moody", "Playful", "Cinematic", "Groovy",
    )

    // Answer length and count caps.
    const val MAX_ANSWER = 120
    const val MAX_NAMES = 5
    const val MAX_WORDS = 3
    const val MAX_WORD = 16

    /**
     * Matches a known label at the start of a paragraph, ignoring case, with a straight or curly
     * apostrophe, then a colon or any dash.
     */
    private val PROMPT_RE = Regex(
        "^(" + ALL.joinToString("|") { it.replace("'", "['’]") } + ")\\s*[:\\-–—]\\s*",
        RegexOption.IGNORE_CASE,
    )

    /**
     * Split a bio into **free-text intro** paragraphs plus **prompt → answer**
     * pairs. Any paragraph that isn't a recognised prompt with an answer becomes intro.
     */
    fun parse(text: String?): Pair<List<String>, List<Pair<String, String>>> {
        val intro = mutableListOf<String>()
        val answers = mutableListOf<Pair<String, String>>()
        // Paragraphs are split on blank lines, including whitespace-only ones; null or empty text
        // gives two empty lists.
        val paragraphs = (text ?: "").split(Regex("\\n\\s*\\n"))
            .map { it.trim() }.filter { it.isNotEmpty() }
        for (p in paragraphs) {
            val m = PROMPT_RE.find(p)
            val ans = if (m != null) p.substring(m.value.length).trim() else null
            // A label with nothing after the separator is kept as intro text, not as an empty
            // answer.
            if (m == null || ans.isNullOrEmpty()) { intro += p; continue }
            val head = m.groupValues[1].replace('’', '\'')
            // Restores the constant's spelling, so "what’s next - tour" is stored under NEXT with
            // answer "tour".
            val label = ALL.firstOrNull { it.equals(head, true) } ?: m.groupValues[1]
            answers += label to ans
        }
        return intro to answers
    }

    /** Build the stored blob: the intro text, then answered prompts as `Prompt: answer`,
     *  in canonical order. Empty answers are omitted entirely (no lone dangling labels). */
    fun compose(plain: String, answers: Map<String, String?>): String =
        buildList {
            plain.trimEnd().takeIf { it.isNotBlank() }?.let { add(it) }
            for (q in ORDER) {
                // Newlines are flattened to spaces because a blank line inside an answer would
                // split it into a new paragraph on parse.
                val a = answers[q]?.replace(Regex("\\s*\\n\\s*"), " ")?.trim()
                if (!a.isNullOrEmpty()) add("$q: $a")
            }
        }.joinToString("\n\n")

    /** Parse a multi-value answer ("Evanescence, Tool & Rishloo") into chips. */
    fun splitList(answer: String): List<String> =
        answer.split(Regex("\\s*(?:,|&|\\band\\b|\\n|·|/)\\s*", RegexOption.IGNORE_CASE))
            .map { it.trim() }.filter { it.isNotEmpty() }
}
