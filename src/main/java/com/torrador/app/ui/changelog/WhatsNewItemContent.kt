/*
 * Renders one lazy-list row of a release's changes: the item at the index names a ChangeKind, and
 * a ChangeSection shows that kind's changes with an open flag read from the shared expanded map
 * and a toggle that writes back to it.
 */
package com.torrador.app.ui.changelog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.torrador.app.changelog.AppRelease
import com.torrador.app.changelog.ChangeKind

class WhatsNewItemContent(
    private val items: List<Any?>,
    private val release: AppRelease,
    private val expanded: SnapshotStateMap<ChangeKind, Boolean>,
    private val imageUrlFor: (Int) -> String?,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every item must be a ChangeKind, or this cast throws.
        val kind = items[index] as ChangeKind
        val changes = release.of(kind)
        // A kind with no changes renders nothing.
        if (changes.isEmpty()) return
        val open = expanded[kind] == true
        // A missing map entry counts as closed, so the first toggle sets it to true.
        ChangeSection(
            kind,
            changes,
            open,
            imageUrlFor,
            remember(expanded, kind) { { expanded[kind] = !(expanded[kind] ?: false) } },
        )
    }
}
