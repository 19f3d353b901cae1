/*
 * Bundles the backgrounds, URL mapper, UI state and choose callback, so a grid can call an
 * instance with just an index.
 */
package com.torrador.app.ui.backgrounds

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.torrador.app.backgrounds.AppBackground
import com.torrador.app.backgrounds.BackgroundsUiState

/**
 * Renders the background tile at a grid index.
 */
class ItemContent(
    private val items: List<AppBackground>,
    private val imageUrlFor: (String) -> String,
    private val state: BackgroundsUiState,
    private val onChoose: (AppBackground) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        i: Int,
    ) {
        // i must lie within items' bounds, otherwise items[i] throws IndexOutOfBoundsException.
        val bg = items[i]
        // A tile counts as chosen only when state.chosenId equals this entry's id.
        BackgroundTile(
            entry = bg,
            imageUrl = imageUrlFor(bg.imagePath),
            isChosen = state.chosenId == bg.id,
            isLocked = state.isLocked(bg),
            onClick = { onChoose(bg) },
        )
    }
}
