/*
 * Renders the release card at a list index as a tile, with a click handler bound to that card.
 */
package com.torrador.app.ui.artist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.torrador.app.artist.ReleaseCard

private class OverviewReleaseItem(
    private val items: List<ReleaseCard>,
    private val artworkUrlFor: (String?) -> String?,
    private val onOpenRelease: (ReleaseCard) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val card = items[index]
        // Keyed on both callback and card, so a new lambda is built only when either one changes.
        val openRelease = remember(onOpenRelease, card) { { onOpenRelease(card) } }
        ReleaseTile(card, artworkUrlFor, openRelease)
    }
}
