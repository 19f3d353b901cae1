/*
 * Handles a click on a sync-pane line: while a resync end is being chosen it picks that line, and
 * otherwise it may toggle the line's selection.
 */
package com.torrador.app.ui.song

import androidx.compose.runtime.MutableState

import com.torrador.app.lyrics.LyricsEditorUiState

internal class ResyncSelectAction(
    private val state: LyricsEditorUiState,
    private val onPickResyncLine: (Int) -> Unit,
    private val index: Int,
    private val finished: Boolean,
    private val isDone: Boolean,
    private val isSelected: Boolean,
    private val selected: MutableState<Int?>,
) : Function0<Unit> {
    override fun invoke() {
        when {
            // Resync picking comes first, and when neither case holds the click does nothing.
            state.isChoosingResyncEnd -> onPickResyncLine(index)
            // Toggles the selection of a synced line once syncing is finished.
            finished && isDone ->
                selected.value = if (isSelected) null else index
        }
    }
}
