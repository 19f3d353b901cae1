/*
 * Draws the person chip for one list position, labelled "You" or the person's name, with that
 * person's count and a 22 dp face. Tapping the chip toggles selection: onSelect gets the person's
 * userId, or null when that person is already the selected one.
 */
package com.torrador.app.ui.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.torrador.app.ui.components.PersonFace

private class PeopleFilterRowItem(
    private val items: List<PlaylistPerson>,
    private val counts: Map<String, Int>,
    private val selected: String?,
    private val onSelect: (String?) -> Unit,
    private val avatarUrlFor: (String) -> String,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val person = items[index]
        val label = if (person.isYou) "You" else person.name
        // People missing from counts show 0.
        val count = counts[person.userId] ?: 0
        FilterChipPill(
            label = label,
            count = count,
            isSelected = selected == person.userId,
            onClick = { onSelect(if (selected == person.userId) null else person.userId) },
        ) {
            PersonFace(
                name = person.name,
                imageUrl = person.avatarPath?.let { avatarUrlFor(it) },
                size = 22.dp,
            )
        }
    }
}
