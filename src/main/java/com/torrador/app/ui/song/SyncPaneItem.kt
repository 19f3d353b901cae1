/*
 * Draws one lyric row of the sync editor and sends taps and long-presses back through the caller's
 * callbacks. The row's look comes from the editor state's times, resyncFrom and resyncRange, from
 * the playing index, and from the shared selectedLine state. This item both reads and writes
 * selectedLine, and since it holds a single index, at most one row is selected at a time. A
 * selected row reveals SyncNudgeRow beneath it, with onNudge and onPlayFrom passed through
 * unchanged.
 */
package com.torrador.app.ui.song

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrador.app.lyrics.LyricsEditorUiState
import com.torrador.app.ui.theme.AppShapes

/**
 * One lyric row in the sync editor list. Long-press picks the line for resync; tap acts on
 * the row, and a selected row shows the nudge panel below it.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun LazyItemScope.SyncPaneItem(
    items: List<String>,
    index: Int,
    playingLine: Int?,
    state: LyricsEditorUiState,
    selectedLine: MutableState<Int?>,
    onPickResyncLine: (Int) -> Unit,
    finished: Boolean,
    onNudge: (Int, Int) -> Unit,
    onPlayFrom: (Int) -> Unit,
) {
    val text = items[index]
    // Blank lines become a fixed 14dp gap and return early, so they get no tint, no click handling
    // and no nudge panel.
    if (text.isBlank()) {
        Spacer(Modifier.height(14.dp))
        return
    }
    val isPlaying = playingLine != null && index == playingLine
    // A line counts as synced only when times has a non-null entry at this index; an index past
    // the end of times also counts as unsynced.
    val isSynced = state.times.getOrNull(index) != null
    val atResyncAnchor = state.resyncFrom != null && index == state.resyncFrom
    val inResyncRange = state.resyncRange?.contains(index) == true
    val selected = selectedLine.value == index
    // The first matching branch wins, so a row that is both selected and playing gets the faint
    // onBackground tint, not the stronger primary one.
    val tint = when {
        selected -> MaterialTheme.colorScheme.onBackground.copy(alpha = 0.08f)
        isPlaying -> MaterialTheme.colorScheme.primary.copy(alpha = 0.16f)
        atResyncAnchor || inResyncRange -> MaterialTheme.colorScheme.primary.copy(
            alpha = 0.07f,
        )

        else -> Color.Transparent
    }
    val onLongClick: () -> Unit = remember(onPickResyncLine, index) { { onPickResyncLine(index) } }
    // The keys include selected and isSynced so the lambda is rebuilt with their current values; a
    // stale capture would toggle selection the wrong way.
    val onClick: () -> Unit = remember(state, onPickResyncLine, index, finished, isSynced, selected) {
        {
            // While a resync is pending and not finished, every tap picks the line: with
            // resyncFrom = 3, tapping row 7 calls onPickResyncLine(7). Otherwise a tap on a synced
            // row selects it, a second tap clears it, and a tap on an unsynced row does nothing.
            if (state.resyncFrom != null && !finished) {
                onPickResyncLine(index)
            } else if (isSynced) {
                selectedLine.value = if (selected) null else index
            }
        }
    }
    Column {
        Row(
            modifier = Modifier.fillMaxWidth().clip(AppShapes.chip).background(tint)
                .combinedClickable(onClick = onClick, onLongClick = onLongClick).padding(horizontal = 8.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 52dp stamp column stays empty for unsynced lines, so the lyric text stays
            // aligned across rows.
            Text(
                text = state.times.getOrNull(index)?.let { t -> com.torrador.app.ui.song.formatStamp(t) } ?: "",
                modifier = Modifier.width(52.dp),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelSmall,
            )
            Text(
                text = text,
                modifier = Modifier.weight(1f),
                color = if (isPlaying || selected) {
                    MaterialTheme.colorScheme.onBackground
                } else if (isSynced) {
                    MaterialTheme.colorScheme.onSurfaceVariant
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f)
                },
                fontSize = if (isPlaying) 20.sp else 16.sp,
                fontWeight = if (isPlaying) FontWeight.Bold else FontWeight.Normal,
                lineHeight = if (isPlaying) 26.sp else 22.sp,
            )
        }
        // The panel exits faster than it enters: 110 and 150 ms out, against 150 and 180 ms in.
        AnimatedVisibility(
            visible = selected,
            enter = fadeIn(tween(150)) + expandVertically(tween(180)),
            exit = fadeOut(tween(110)) + shrinkVertically(tween(150)),
        ) {
            SyncNudgeRow(state, index, onNudge, onPlayFrom)
        }
    }
}
