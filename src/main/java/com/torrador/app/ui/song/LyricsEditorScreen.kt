/*
 * Shows the lyrics editor for one song and runs a separate preview player for syncing.
 * LyricsEditorScreen holds only its dialog flags and the selected line. Every edit goes out
 * through a callback and comes back as a new LyricsEditorUiState. Position, play state and
 * readiness arrive as plain parameters. rememberSyncPlayback owns one ExoPlayer per audio URL and
 * keeps a SyncPlayback snapshot current through player events and a 100 ms poll. It also returns a
 * SyncTransport, and every call on that transport re-reads the snapshot. formatStamp turns
 * milliseconds into the m:ss.t text used by the pane and the nudge bar.
 */
package com.torrador.app.ui.song

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.torrador.app.lyrics.LyricsEditorUiState
import com.torrador.app.lyrics.LyricsMode
import com.torrador.app.ui.components.SubTabs
import kotlinx.coroutines.delay

/**
 * The lyrics editor of one song. WRITE edits the words; SYNC plays the song and stamps each line
 * as it is sung, with undo, nudges, a resync of a range (long-press its first and last line), a
 * shift of every time and an even spread. Save stores the words, with their times once every line
 * has one.
 */
@Composable
fun LyricsEditorScreen(
    state: LyricsEditorUiState,
    positionMs: Long,
    isPlaying: Boolean,
    audioReady: Boolean,
    onTextChange: (String) -> Unit,
    onModeChange: (LyricsMode) -> Unit,
    onTogglePlayPause: () -> Unit,
    onStamp: () -> Unit,
    onUndoStamp: () -> Unit,
    onRestartSync: () -> Unit,
    onSpaceEvenly: () -> Unit,
    onLineLongPress: (Int) -> Unit,
    onCancelResync: () -> Unit,
    onNudge: (Int, Int) -> Unit,
    onShift: (Int) -> Unit,
    onPlayFrom: (Long) -> Unit,
    onSave: () -> Unit,
    onRemove: () -> Unit,
    onLeave: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The back icon, the placeholder and most button labels and dialog titles are composable
    // contents taken from this holder's members.
    val lambdas = ComposableSingletonsLyricsEditorScreen
    var confirmLeave by remember { mutableStateOf(false) }
    var confirmRemove by remember { mutableStateOf(false) }
    // This is kept as a MutableState holder, not a delegated var, because every SyncPaneItem
    // receives the same holder. A single Int? means at most one line is selected, and null means
    // none.
    val selectedLine = remember { mutableStateOf<Int?>(null) }
    // Worked case for playingLine below: with times [0, 5000, null, 12000] and a position of 8000,
    // index 1 wins. The null is skipped and 12000 is still ahead. Before the first time,
    // playingLine is null.
    val lines = state.lines
    // The line being sung: the last timed line that starts at or before the position.
    val playingLine = state.times.withIndex().lastOrNull { (_, t) -> t != null && t <= positionMs }?.index

    Column(modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(start = 4.dp, end = 8.dp, top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // When there is a partial sync, back asks first through the leave dialog; otherwise it
            // leaves at once.
            IconButton(onClick = { if (state.hasPartialSync) confirmLeave = true else onLeave() }, content = lambdas.backIcon)
            Column(Modifier.weight(1f)) {
                Text("Lyrics", color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Text(state.songTitle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            // The state decides both whether Save is enabled and whether the label reads "Saving".
            Button(onClick = onSave, enabled = state.canSave) { Text(if (state.isSaving) "Saving" else "Save") }
        }
        // The tabs map by position: selected is the mode's ordinal, and a tapped index is looked
        // up in LyricsMode.entries. The labels must therefore stay in the declaration order of
        // LyricsMode.
        SubTabs(
            tabs = listOf("Write", "Sync"),
            selected = state.mode.ordinal,
            onSelect = { onModeChange(LyricsMode.entries[it]) },
        )
        state.errorMessage?.let {
            Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(horizontal = 20.dp, vertical = 6.dp))
        }
        // Only WRITE shows the text field; every other mode shows the sync pane.
        if (state.mode == LyricsMode.WRITE) {
            OutlinedTextField(
                value = state.text,
                onValueChange = onTextChange,
                label = { Text("Lyrics") },
                placeholder = lambdas.helpText,
                isError = state.isTooLong,
                modifier = Modifier.fillMaxWidth().weight(1f).padding(16.dp),
            )
            // isTooLong both marks the field as an error and shows the limits; the check itself
            // lives in the state.
            if (state.isTooLong) {
                Text(
                    "Lyrics can be at most 10,000 characters and 400 lines.",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(horizontal = 20.dp),
                )
            }
            // Removing is offered only once there are words, and it goes through the confirmation
            // dialog instead of calling onRemove directly.
            if (state.hasWords) {
                TextButton(onClick = { confirmRemove = true }, modifier = Modifier.padding(horizontal = 8.dp), content = lambdas.removeLyricsButtonLabel)
            }
        } else {
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedButton(onClick = onTogglePlayPause, enabled = audioReady) { Text(if (isPlaying) "Pause" else "Play") }
                // The position is converted to Int for formatStamp; for example, 65300 ms shows as
                // 1:05.3.
                Text(
                    formatStamp(positionMs.toInt()),
                    color = MaterialTheme.colorScheme.onBackground,
                    modifier = Modifier.padding(horizontal = 12.dp),
                )
                Text(state.progressLabel, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f))
            }
            if (state.audioFailed) {
                Text("The song's audio could not be loaded.", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(horizontal = 20.dp))
            }
            FlowRow(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Tap needs a line waiting for its time (currentSyncIndex) and ready audio. Undo
                // needs at least one stamp.
                Button(onClick = onStamp, enabled = state.currentSyncIndex != null && audioReady) { Text("Tap") }
                OutlinedButton(onClick = onUndoStamp, enabled = state.stamped > 0) { Text("Undo") }
                OutlinedButton(onClick = onSpaceEvenly, enabled = state.syncableIndices.isNotEmpty()) { Text("Space evenly") }
                // The shift buttons pass a signed change of 100 ms that applies to every time, and
                // they stay enabled whatever the sync progress.
                OutlinedButton(onClick = { onShift(-100) }) { Text("-0.1 s") }
                OutlinedButton(onClick = { onShift(100) }) { Text("+0.1 s") }
                TextButton(onClick = onRestartSync, content = lambdas.startOverButtonLabel)
                // Cancel is offered at either stage of the long-press resync: while choosing the
                // end line and while resyncing.
                if (state.isChoosingResyncEnd || state.isResyncing) TextButton(onClick = onCancelResync, content = lambdas.cancelButtonLabel)
            }
            if (state.isChoosingResyncEnd) {
                Text("Long-press the last line to resync.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(horizontal = 20.dp))
            }
            LazyColumn(Modifier.weight(1f).padding(horizontal = 12.dp)) {
                // There is one item per lyric line. Each item gets the whole list, its index and
                // the shared selection, and its Int play position is widened to Long for
                // onPlayFrom.
                items(lines.size) { index ->
                    SyncPaneItem(
                        items = lines,
                        index = index,
                        playingLine = playingLine,
                        state = state,
                        selectedLine = selectedLine,
                        onPickResyncLine = onLineLongPress,
                        finished = state.isSyncComplete,
                        onNudge = onNudge,
                        onPlayFrom = { ms -> onPlayFrom(ms.toLong()) },
                    )
                }
            }
        }
    }

    // The flag is cleared before the callback runs, so the dialog closes whatever onLeave does.
    if (confirmLeave) {
        AlertDialog(
            onDismissRequest = { confirmLeave = false },
            title = lambdas.leaveUnfinishedTitle,
            text = { Text("Lines without a time are saved as plain words.") },
            confirmButton = {
                TextButton(onClick = {
                    confirmLeave = false
                    onLeave()
                }, content = lambdas.leaveButtonLabel)
            },
            dismissButton = { TextButton(onClick = { confirmLeave = false }, content = lambdas.keepGoingButtonLabel) },
        )
    }
    // Removing uses the same order: close the dialog first, then call onRemove.
    if (confirmRemove) {
        AlertDialog(
            onDismissRequest = { confirmRemove = false },
            title = lambdas.removeLyricsTitle,
            text = lambdas.removeLyricsBody,
            confirmButton = {
                TextButton(onClick = {
                    confirmRemove = false
                    onRemove()
                }, content = lambdas.removeButtonLabel)
            },
            dismissButton = { TextButton(onClick = { confirmRemove = false }, content = lambdas.keepButtonLabel) },
        )
    }
}

/** Under a selected synced line: move it 0.1 s either way, or play from just before it. */
@Composable
internal fun SyncNudgeRow(state: LyricsEditorUiState, index: Int, onNudge: (Int, Int) -> Unit, onPlayFrom: (Int) -> Unit) {
    // A line with no time, or an index past the end of the list, reads as 0 here.
    val start = state.times.getOrNull(index) ?: 0
    // Play-from starts 1.5 s before the line, but never before zero. A line at 20000 ms plays from
    // 18500; a line at 1000 ms plays from 0.
    NudgeBar(start, { onNudge(index, -100) }, { onNudge(index, 100) }, { onPlayFrom((start - 1500).coerceAtLeast(0)) })
}

/** The line's start time with its nudge and play buttons. */
@Composable
internal fun NudgeBar(startMs: Int, onEarlier: () -> Unit, onLater: () -> Unit, onPlayFrom: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(start = 52.dp, bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        TextButton(onClick = onEarlier) { Text("-0.1 s") }
        Text(formatStamp(startMs), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
        TextButton(onClick = onLater) { Text("+0.1 s") }
        TextButton(onClick = onPlayFrom) { Text("Play from here") }
    }
}

/** A line time as m:ss.t, e.g. 65300 ms as "1:05.3". */
internal fun formatStamp(ms: Int): String {
    // Negative input is clamped to zero, then truncated to tenths. For 65300: 653 tenths, 65
    // seconds, so 1 minute, 05 seconds and tenth 3. Minutes are not capped, so 3,725,000 ms shows
    // as 62:05.0.
    val tenths = ms.coerceAtLeast(0) / 100
    val seconds = tenths / 10
    return "%d:%02d.%d".format(seconds / 60, seconds % 60, tenths % 10)
}

/** The editor's own preview player: play from a point, seek, and play or pause. */
class SyncTransport internal constructor(private val player: Player?, private val onChange: () -> Unit) {
    fun playFrom(positionMs: Long) {
        player?.seekTo(positionMs)
        player?.play()
        onChange()
    }

    fun seekTo(positionMs: Long) {
        player?.seekTo(positionMs)
        onChange()
    }

    fun togglePlayPause() {
        // The toggle checks the player's live isPlaying, not the snapshot, so it follows the
        // player itself.
        player?.let { if (it.isPlaying) it.pause() else it.play() }
        onChange()
    }
}

/**
 * A preview player for [audioUrl], apart from the app's main player, released when it leaves the
 * composition: its state, read every 100 ms while playing, and its transport.
 */
@Composable
fun rememberSyncPlayback(audioUrl: String?): Pair<SyncPlayback, SyncTransport> {
    val context = LocalContext.current
    var playback by remember { mutableStateOf(SyncPlayback()) }
    // Keyed on the URL: a new URL builds and prepares a new player. A null URL yields no player,
    // and playback stays at its defaults.
    val player = remember(audioUrl) {
        audioUrl?.let { url -> ExoPlayer.Builder(context).build().apply { setMediaItem(MediaItem.fromUri(url)); prepare() } }
    }
    // Builds a fresh snapshot from the player. Duration is clamped at zero because the player
    // reports a negative value while the duration is unknown. ENDED counts as ready, so the
    // controls stay usable after the song finishes.
    val read = {
        playback = player?.let {
            SyncPlayback(
                positionMs = it.currentPosition,
                isPlaying = it.isPlaying,
                durationMs = it.duration.coerceAtLeast(0L),
                isReady = it.playbackState == Player.STATE_READY || it.playbackState == Player.STATE_ENDED,
            )
        } ?: SyncPlayback()
    }
    // Keyed on the player, so on a URL change the old listener is removed and the old player
    // released. The first read runs at once instead of waiting for an event.
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onEvents(player: Player, events: Player.Events) = read()
        }
        player?.addListener(listener)
        read()
        onDispose {
            player?.removeListener(listener)
            player?.release()
        }
    }
    // Player events do not report steady progress, so the position is polled every 100 ms while
    // playing. The loop reads the current state on each turn and ends once a read finds the player
    // stopped; a change of isPlaying restarts the effect.
    LaunchedEffect(player, playback.isPlaying) {
        while (playback.isPlaying) {
            delay(100)
            read()
        }
    }
    // Remembered per player, so the transport always drives the current player.
    val transport = remember(player) { SyncTransport(player, read) }
    return playback to transport
}
