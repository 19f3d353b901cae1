/*
 * Wraps the per-line NudgeBar so it gets the line's start offset and three callbacks held in
 * remember, which keeps each lambda the same instance across recompositions while its keys stay
 * unchanged.
 */
package com.torrador.app.ui.song

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.torrador.app.lyrics.LyricsEditorUiState

// Nudge bar for a line: ±100 ms nudges and playback from 1.5 s before the line.
internal class NudgeBarContent(
    private val state: LyricsEditorUiState,
    private val index: Int,
    private val onNudge: (Int, Int) -> Unit,
    private val onPlayFrom: (Long) -> Unit,
) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedVisibilityScope,
    ) {
        // If there is no time at this index, the bar shows 0.
        val startOffset =
            state.times.getOrNull(index) ?: 0
        val onNudgeEarlier =
            remember(onNudge, index) { { onNudge(index, -100) } }
        val onNudgeLater =
            remember(onNudge, index) { { onNudge(index, 100) } }
        // The time is read when the callback runs. Example: 1000 ms gives max(-500, 0) = 0, and
        // 4000 ms gives 2500.
        val onPlayFromLine =
            remember(state, index, onPlayFrom) { { onPlayFrom(
                (state.times.getOrNull(index) ?: 0)
                    .minus(1500)
                    .coerceAtLeast(0)
                    .toLong(),
            ) } }
        NudgeBar(
            startOffset,
            onNudgeEarlier,
            onNudgeLater,
            onPlayFromLine,
        )
    }
}
