/*
 * Draws one managed release row. The index picks a release from items, and ReleaseRow receives it
 * along with an open callback bound to that release.
 */
package com.torrador.app.ui.upload

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torrador.app.upload.ManagedRelease

class ReleaseItem(
    private val items: List<ManagedRelease>,
    private val artworkUrlFor: (ManagedRelease) -> String?,
    private val onOpenRelease: (ManagedRelease) -> Unit
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items, or the list access throws.
        val release = items[index]
        ReleaseRow(
            release = release,
            artworkUrlFor = artworkUrlFor,
            onClick = { onOpenRelease(release) },
            modifier = with(item) {
                // This is built inside with(item) because animateItem is a LazyItemScope member.
                // It animates the row's appearance, removal and moves before the padding is added.
                Modifier
                    .animateItem()
                    .padding(horizontal = 16.dp, vertical = 4.dp)
            }
        )
    }
}
