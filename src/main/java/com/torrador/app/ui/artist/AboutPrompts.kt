/*
 * Converts an artist's bio between one plain-text string and its parts, and supplies the Compose
 * editor for the guided answers. AboutPrompts.parse splits the string on blank lines into intro
 * paragraphs and prompt-answer pairs, and compose rebuilds it from an intro plus a map keyed by
 * prompt text. AboutPromptsEditor holds no copy of the answers: every edit passes a whole new map
 * to onChange, so a change only appears once the caller supplies the updated map again.
 * Multi-value answers are kept as ", "-joined strings and re-read with splitList, so the stored
 * text and the chips stay in step.
 */
package com.torrador.app.ui.artist

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp

import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.ui.components.ChipSize
import com.torrador.app.ui.components.ChoiceChip
import com.torrador.app.ui.components.FormTextField

import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns

import kotlinx.coroutines.delay

/**
 * The guided About prompt system — fixed seed questions an artist can answer to build their
 * artist *statement*.
 *
 * One combined plain-text blob holds everything; the structure is recovered on parse and
 * rebuilt on compose. The order is **artist-first** (identity + influences before
 * career + personality) — see [ORDER].
 */
object AboutPrompts {

    /**
     * Each prompt text is both the label written into the stored bio and the key in the answers
     * map; the editor looks answers up by these same literal strings.
     */
    const val STARTED = "How I started"
    const val SOUND = "My sound in three words"
    const val INSPIRED = "Inspired by"
    const val NEXT = "What's next"
    const val FUN = "Fun fact"

    /** Artist-first scaffold — identity + influences → career → personality. */
    val ORDER = listOf(INSPIRED, SOUND, STARTED, NEXT, FUN)

    /**
     * ALL feeds the prompt regex and the label lookup in parse, where its order does not matter,
     * while ORDER alone decides output order in compose.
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
    /**
     * The editor stops offering new inspired names at MAX_NAMES, new sound words at MAX_WORDS, and
     * cuts a typed own word to MAX_WORD characters.
     */
    const val MAX_NAMES = 5
    const val MAX_WORDS = 3
    const val MAX_WORD = 16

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
        // Paragraphs are split on two newlines with only whitespace between them; a null or blank
        // text gives two empty lists.
        val paragraphs = (text ?: "").split(Regex("\\n\\s*\\n"))
            .map { it.trim() }.filter { it.isNotEmpty() }
        for (p in paragraphs) {
            val m = PROMPT_RE.find(p)
            val ans = if (m != null) p.substring(m.value.length).trim() else null
            // A paragraph with no prompt, or a prompt with nothing after the separator such as
            // "Fun fact:", is kept as intro text.
            if (m == null || ans.isNullOrEmpty()) { intro += p; continue }
            // The label is normalised to its canonical spelling, so "what’s next" becomes "What's
            // next". A prompt repeated in the text yields two pairs, kept in text order.
            val head = m.groupValues[1].replace('’', '\'')
            val label = ALL.firstOrNull { it.equals(head, true) } ?: m.groupValues[1]
            answers += label to ans
        }
        return intro to answers
    }

    /** Build the stored blob: the intro text, then answered prompts as `Prompt: answer`,
     *  in canonical order. Empty answers are omitted entirely (no lone dangling labels). */
    fun compose(plain: String, answers: Map<String, String?>): String =
        buildList {
            // A blank intro is dropped so the joined blob does not begin with an empty paragraph.
            plain.trimEnd().takeIf { it.isNotBlank() }?.let { add(it) }
            for (q in ORDER) {
                // Line breaks inside an answer collapse to one space, because a blank line would
                // split the answer into a separate paragraph on the next parse; "a\n\nb" is stored
                // as "a b".
                val a = answers[q]?.replace(Regex("\\s*\\n\\s*"), " ")?.trim()
                // Only keys in ORDER are written; other map entries and empty answers are dropped.
                if (!a.isNullOrEmpty()) add("$q: $a")
            }
        }.joinToString("\n\n")

    /** Parse a multi-value answer ("Evanescence, Tool & Rishloo") into chips. */
    fun splitList(answer: String): List<String> =
        answer.split(Regex("\\s*(?:,|&|\\band\\b|\\n|·|/)\\s*", RegexOption.IGNORE_CASE))
            .map { it.trim() }.filter { it.isNotEmpty() }
}

/**
 * Structured "About yourself" editor. Every card stores one answer string under its prompt key.
 */
@Composable
fun AboutPromptsEditor(
    answers: Map<String, String>,
    enabled: Boolean,
    onChange: (Map<String, String>) -> Unit
) {
    // Each edit copies the incoming map with one key replaced and hands it to onChange; the other
    // answers pass through unchanged.
    fun set(key: String, value: String) = onChange(answers + (key to value))

    Column {
        // --- Inspired by (chip list + autosuggest against existing artist profiles) ---
        val inspired = answers["Inspired by"].orEmpty()
        // Re-split only when the stored string changes.
        val inspiredList = remember(inspired) { AboutPrompts.splitList(inspired) }
        PromptLabel("Inspired by", "Up to 5 artists")
        if (inspiredList.isNotEmpty()) {
            FlowRow(
                modifier = Modifier.padding(bottom = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Each chip removes its own name by rewriting the answer without it.
                inspiredList.forEach { name ->
                    RemovableChip(name, enabled) {
                        set("Inspired by", inspiredList.filterNot { it == name }.joinToString(", "))
                    }
                }
            }
        }
        // The add field and its query and suggestion state exist only below the cap; once a fifth
        // name is added they leave composition and their remembered values are discarded.
        if (inspiredList.size < AboutPrompts.MAX_NAMES) {
            var query by remember { mutableStateOf("") }
            var suggestions by remember { mutableStateOf<List<String>>(emptyList()) }
            fun addInspired(input: String) {
                // Entries are stored joined with ", " and re-read with splitList, so any separator
                // it recognises is replaced by a space; 40 matches the typing limit on the field.
                val name = AboutPrompts.splitList(input.trim().take(40)).joinToString(" ")
                // Blank input, or a name already chosen in any letter case, is ignored and the
                // typed text is kept.
                if (name.isEmpty()) return
                if (inspiredList.any { it.equals(name, ignoreCase = true) }) return
                set("Inspired by", (inspiredList + name).joinToString(", "))
                query = ""
                suggestions = emptyList()
            }
            // Keyed on query, so each keystroke cancels the running effect; the 250 ms delay
            // therefore acts as a debounce, and queries under two characters clear the list
            // without a request.
            LaunchedEffect(query) {
                val q = query.trim()
                if (q.length < 2) { suggestions = emptyList(); return@LaunchedEffect }
                delay(250)
                // Backslash, percent and underscore are removed so typed text cannot act as escape
                // or wildcard inside the ilike pattern; "a_b" searches for "%ab%".
                val safe = q.replace("\\", "").replace("%", "").replace("_", "")
                // Any failure of the request or decoding leaves the suggestion list empty.
                val result = runCatching {
                    // Up to five profiles whose name contains the text, ignoring case; names
                    // already chosen are filtered out afterwards, so fewer than five may show.
                    SupabaseModule.client.from("artist_profiles")
                        .select(Columns.list("id", "artist_name")) {
                            filter { ilike("artist_name", "%$safe%") }
                            limit(5)
                        }
                        .decodeList<ArtistNameRow>()
                        .map { it.artistName }
                        .filter { name -> inspiredList.none { it.equals(name, ignoreCase = true) } }
                }
                suggestions = result.getOrDefault(emptyList())
            }
            FormTextField(
                value = query,
                onValueChange = { query = it.take(40) },
                label = "Add an artist",
                enabled = enabled,
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { addInspired(query) }),
                trailingIcon = if (query.isNotBlank()) {
                    {
                        Icon(Icons.Filled.Add, "Add", Modifier.size(22.dp).clip(RoundedCornerShape(50)).clickable {
                            addInspired(query)
                        }, tint = MaterialTheme.colorScheme.primary)
                    }
                } else null
            )
            if (suggestions.isNotEmpty()) {
                Column(
                    modifier = Modifier.padding(top = 6.dp).fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(MaterialTheme.colorScheme.surface)
                ) {
                    // Tapping a suggestion goes through the same add path as typing.
                    suggestions.forEach { name ->
                        Text(
                            name,
                            color = MaterialTheme.colorScheme.onBackground,
                            style = MaterialTheme.typography.bodyMedium,
                            modifier = Modifier.fillMaxWidth().clickable { addInspired(name) }
                                .padding(horizontal = 14.dp, vertical = 11.dp)
                        )
                    }
                }
            }
        }

        Spacer(Modifier.height(20.dp))

        // --- My sound in three words (curated chips + optional own word) ---
        val sound = answers["My sound in three words"].orEmpty()
        // Only the first three words count; a stored answer with more is shown as three and
        // rewritten as three on the next edit.
        val soundList = remember(sound) { AboutPrompts.splitList(sound).take(AboutPrompts.MAX_WORDS) }
        PromptLabel("My sound in three words", "${soundList.size}/3 picked")
        // Picked words outside the vocabulary are shown first as chips so they can be deselected
        // like the built-in ones.
        val customSound = soundList.filter { s -> AboutPrompts.SOUND_WORDS.none { it.equals(s, ignoreCase = true) } }
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            (customSound + AboutPrompts.SOUND_WORDS).forEach { word ->
                val selected = soundList.any { it.equals(word, ignoreCase = true) }
                ChoiceChip(
                    label = word,
                    selected = selected,
                    onClick = {
                        if (!enabled) return@ChoiceChip
                        val next = when {
                            // Deselecting always works; selecting a fourth word is ignored.
                            selected -> soundList.filterNot { it.equals(word, ignoreCase = true) }
                            soundList.size >= AboutPrompts.MAX_WORDS -> return@ChoiceChip
                            else -> soundList + word
                        }
                        set("My sound in three words", next.joinToString(", "))
                    },
                    size = ChipSize.Compact
                )
            }
        }
        // The own-word field and its text state exist only while fewer than three words are
        // picked.
        if (soundList.size < AboutPrompts.MAX_WORDS) {
            var own by remember { mutableStateOf("") }
            fun addOwn() {
                // Keeps the first whitespace-separated token, cut to MAX_WORD characters, then its
                // first splitList piece so no separator reaches the stored list: "dark/moody"
                // becomes "dark", stored as "Dark".
                val word = AboutPrompts.splitList(
                    own.trim().split(Regex("\\s+")).firstOrNull().orEmpty().take(AboutPrompts.MAX_WORD)
                ).firstOrNull().orEmpty()
                if (word.isEmpty()) return
                if (soundList.any { it.equals(word, ignoreCase = true) }) return
                // Own words are stored as one capitalized word.
                val styled = word.replaceFirstChar { it.uppercase() }
                set("My sound in three words", (soundList + styled).joinToString(", "))
                own = ""
            }
            Spacer(Modifier.height(8.dp))
            FormTextField(
                value = own,
                onValueChange = { own = it.replace(" ", "").take(AboutPrompts.MAX_WORD) },
                label = "Or your own word",
                enabled = enabled,
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { addOwn() }),
                trailingIcon = if (own.isNotBlank()) {
                    {
                        Icon(Icons.Filled.Add, "Add word", Modifier.size(22.dp).clip(RoundedCornerShape(50)).clickable {
                            addOwn()
                        }, tint = MaterialTheme.colorScheme.primary)
                    }
                } else null
            )
        }

        // --- Short free-text prompts ---
        listOf(
            "How I started" to "e.g. Making beats on my phone in 2024",
            "What's next" to "e.g. My first EP this winter",
            "Fun fact" to "e.g. I record every vocal in my car"
        ).forEach { (key, hint) ->
            val value = answers[key].orEmpty()
            Spacer(Modifier.height(20.dp))
            // The counter shows the current length against the MAX_ANSWER cap applied in
            // onValueChange.
            PromptLabel(key, "${value.length}/120")
            FormTextField(
                value = value,
                onValueChange = { set(key, it.replace("\n", " ").take(AboutPrompts.MAX_ANSWER)) },
                label = hint,
                enabled = enabled,
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences)
            )
        }
    }
}

@Composable
private fun PromptLabel(title: String, note: String) {
    // The title takes the remaining width so the note sits at the right edge.
    Row(
        modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            title,
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.weight(1f)
        )
        Text(
            note,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

@Composable
private fun RemovableChip(text: String, enabled: Boolean, onRemove: () -> Unit) {
    // The whole chip is the remove target, and taps are ignored while disabled; the close icon
    // only carries the description.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.14f))
            .clickable(enabled = enabled, onClick = onRemove)
            .padding(start = 12.dp, top = 6.dp, end = 8.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text,
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.width(4.dp))
        Icon(
            Icons.Filled.Close, "Remove $text", Modifier.size(14.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
