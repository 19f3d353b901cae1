/*
 * Draws one upload draft row. The index picks a draft from items, and DraftRow receives it along
 * with continue and delete callbacks bound to that draft.
 */
package com.torrador.app.ui.upload

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torrador.app.upload.UploadDraft

class DraftItem(
    private val items: List<UploadDraft>,
    private val artworkUrlFor: (UploadDraft) -> String?,
    private val onContinueDraft: (UploadDraft) -> Unit,
    private val onDeleteDraft: (UploadDraft) -> Unit
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items, or the list access throws.
        val draft = items[index]
        DraftRow(
            draft = draft,
            artworkUrlFor = artworkUrlFor,
            onContinue = { onContinueDraft(draft) },
            onDelete = { onDeleteDraft(draft) },
            modifier = with(item) {
                // This is built inside with(item) because animateItem is a LazyItemScope member.
                // It animates the row's appearance, removal and moves, and padding is applied
                // after it.
                Modifier
                    .animateItem()
                    .padding(horizontal = 16.dp, vertical = 4.dp)
            }
        )
    }
}
