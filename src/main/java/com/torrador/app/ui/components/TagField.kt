/*
 * Renders an editor for up to five tags. The caller owns the list through tags and onTagsChange,
 * while the typed draft and the fetched suggestions live in remembered state local to this field.
 * Typing updates the draft, and a LaunchedEffect waits, calls onSuggest and shows the results
 * minus tags already chosen. Pressing Done, tapping the Add chip or tapping a suggestion all go
 * through commit, which normalises the text, appends it through onTagsChange and clears the draft.
 * Chosen tags show as chips with a close button that removes them, and the private helpers draw
 * the chips and wrap them onto rows.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.torrador.app.song.TagRepository
import com.torrador.app.song.TagSuggestion
import com.torrador.app.ui.theme.AppShapes
import kotlinx.coroutines.delay

/**
 * The tag field: chosen tags, then a free field with suggestions from [onSuggest].
 * At most five tags; once full, the field and the suggestions are hidden.
 */
@Composable
fun TagField(
    tags: List<String>,
    onTagsChange: (List<String>) -> Unit,
    onSuggest: suspend (String) -> List<TagSuggestion>,
    modifier: Modifier = Modifier,
) {
    // Remembered so the draft survives recomposition, but it is never sent upward until commit
    // succeeds.
    val draft = remember { mutableStateOf("") }
    val suggestions = remember { mutableStateOf<List<TagSuggestion>>(emptyList()) }
    // Recomputed on each composition from the caller's list, so four tags gives false and five
    // gives true.
    val full = tags.size >= 5

    // Keyed on the draft, full and the tags, so each keystroke cancels the pending run, delay included.
    // Only text left alone for 220 ms is fetched. Reaching five tags clears the suggestions at
    // once.
    LaunchedEffect(draft.value, full, tags) {
        if (full) {
            suggestions.value = emptyList()
            return@LaunchedEffect
        }
        // Debounce, so suggestions are not fetched on every keystroke.
        delay(220)
        // Chosen tags are dropped from the results, so a suggestion never offers a tag that is
        // already in the list.
        suggestions.value = onSuggest(draft.value).filterNot { it.tag in tags }
    }

    fun commit(raw: String) {
        // When normaliseOne yields null the draft is left as typed and nothing is added.
        val one = TagRepository.normaliseOne(raw) ?: return
        // A second guard next to the hidden field. If the tag is a duplicate or the list is full,
        // the draft is not cleared either.
        if (one in tags || full) return
        // The list is only proposed here. The chip appears once the caller passes the new list
        // back in as tags.
        onTagsChange(tags + one)
        // The new tag list changes the effect key, so suggestions are fetched again for the
        // empty text after the debounce.
        draft.value = ""
    }

    LabelledField(label = "Tags", modifier = modifier) {
        Column {
            // The hint changes with full, so at five tags the user is told why the input has
            // disappeared.
            val hint = if (full) {
                "That is the five a track can carry. Remove one to add another."
            } else {
                "Optional. Up to five words people might search for."
            }
            Text(
                hint,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(bottom = 8.dp),
            )

            if (tags.isNotEmpty()) {
                FlowRowSimple {
                    // Removing a tag from a full list brings the count back under five, so full
                    // turns false, the input reappears and the effect fetches suggestions again.
                    tags.forEach { tag -> ChosenTag(tag) { onTagsChange(tags - tag) } }
                }
                Spacer(Modifier.height(8.dp))
            }

            if (!full) {
                FormTextField(
                    value = draft.value,
                    onValueChange = { draft.value = it.lowercase().take(24) },
                    placeholder = "Add a tag",
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { commit(draft.value) }),
                    trailingIcon =
                        if (draft.value.isBlank()) null
                        else {
                            {
                                // clip comes before clickable, so the ripple follows the chip
                                // shape, and padding comes after it, so the padded area also takes
                                // taps.
                                Box(
                                    modifier = Modifier
                                        .clip(AppShapes.chip)
                                        .clickable { commit(draft.value) }
                                        .padding(horizontal = 10.dp, vertical = 4.dp),
                                ) {
                                    Text(
                                        "Add",
                                        color = MaterialTheme.colorScheme.onBackground,
                                        fontWeight = FontWeight.SemiBold,
                                        style = MaterialTheme.typography.labelLarge,
                                    )
                                }
                            }
                        },
                )

                // Stays empty until the first debounce ends, and becomes empty again whenever the
                // list fills.
                if (suggestions.value.isNotEmpty()) {
                    Spacer(Modifier.height(8.dp))
                    FlowRowSimple {
                        suggestions.value.forEach { suggestion ->
                            SuggestedTag(suggestion) { commit(suggestion.tag) }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun ChosenTag(tag: String, onRemove: () -> Unit) {
    // The end padding is smaller because the 22dp close box supplies its own space around the
    // icon.
    Row(
        modifier = Modifier
            .clip(AppShapes.chip)
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(start = 10.dp, top = 6.dp, end = 4.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            tag,
            color = MaterialTheme.colorScheme.onBackground,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            style = MaterialTheme.typography.labelMedium,
        )
        Spacer(Modifier.width(2.dp))
        // The tap target is larger than the glyph it holds.
        Box(
            modifier = Modifier
                .size(22.dp)
                .clip(AppShapes.chip)
                .clickable(onClick = onRemove),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Filled.Close,
                contentDescription = "Remove $tag",
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.size(13.dp),
            )
        }
    }
}

@Composable
private fun SuggestedTag(suggestion: TagSuggestion, onClick: () -> Unit) {
    // clickable sits inside the clip and before padding, so the whole padded chip can be tapped
    // and the ripple stays inside its shape.
    Row(
        modifier = Modifier
            .clip(AppShapes.chip)
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            suggestion.tag,
            color = MaterialTheme.colorScheme.onBackground,
            maxLines = 1,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/** Wraps chips onto as many rows as they need, 6dp apart both ways. */
@Composable
private fun FlowRowSimple(content: @Composable () -> Unit) {
    androidx.compose.foundation.layout.FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        content = { content() },
    )
}
