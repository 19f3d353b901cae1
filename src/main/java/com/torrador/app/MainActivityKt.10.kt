package com.torrador.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import com.torrador.app.lyrics.LyricsEditorUiState
import com.torrador.app.lyrics.LyricsEditorViewModel
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.song.Song
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.ui.song.LyricsEditorScreen
import com.torrador.app.ui.song.SyncPlayback
import com.torrador.app.ui.song.SyncTransport
import com.torrador.app.ui.song.rememberSyncPlayback

@Composable
internal fun LyricsDestination(
    lyrics: Destination.EditLyrics,
    userId: String?,
    editorModel: LyricsEditorViewModel,
    editor: LyricsEditorUiState,
    editedSong: Song?,
    playerModel: PlayerViewModel,
    onBack: () -> Unit,
) {
    // Reruns when the song or the user changes. With no user nothing is opened, and it runs again
    // once an id arrives.
    LaunchedEffect(lyrics.songId, userId) {
        userId?.let { editorModel.open(it, lyrics.songId, lyrics.title) }
    }
    // Carrega no editor o áudio local da faixa, só quando a música
    // recebida é a mesma que está sendo editada.
    val offlinePath = editedSong?.takeIf { it.id == lyrics.songId }?.audioPath
    // Also keyed on editor.songId, so the audio is loaded again whenever the editor's state
    // switches song, not only when the route or path changes. A null path loads nothing.
    LaunchedEffect(lyrics.songId, offlinePath, editor.songId) {
        offlinePath?.let { editorModel.loadAudio(lyrics.songId, it) }
    }
    // Efeito ligado ao player enquanto a faixa estiver aberta no editor.
    DisposableEffect(lyrics.songId) { syncPlayerDisposable(playerModel, this) }
    // O preview toca o áudio indicado pelo estado do editor.
    val (playback, transport) = rememberSyncPlayback(editor.audioUrl)
    val position = playback.positionMs
    val playing = playback.isPlaying
    val ready = playback.isReady
    // Captures the position read in this composition, so a stamp uses the value from the latest
    // recomposition, not a live reading.
    val onStamp = { editorModel.stampLine(position) }
    val onUndoStamp = { undoStampAndSeek(editorModel, transport) }
    val onSpaceEvenly = { spaceEvenly(editorModel, playback, editedSong) }
    val onLineLongPress: (Int) -> Unit = { index -> resyncAtLine(editor, editorModel, transport, index) }
    val onNudge: (Int, Int) -> Unit = { index, delta -> editorModel.nudgeLine(index, delta) }
    val onSave = { editorModel.save { onBack() } }
    val onRemove = { editorModel.deleteLyrics { onBack() } }
    LyricsEditorScreen(
        state = editor,
        positionMs = position,
        isPlaying = playing,
        audioReady = ready,
        onTextChange = editorModel::onTextChange,
        onModeChange = editorModel::setMode,
        onTogglePlayPause = transport::togglePlayPause,
        onStamp = onStamp,
        onUndoStamp = onUndoStamp,
        onRestartSync = editorModel::restartSync,
        onSpaceEvenly = onSpaceEvenly,
        onLineLongPress = onLineLongPress,
        onCancelResync = editorModel::cancelResync,
        onNudge = onNudge,
        onShift = editorModel::shiftAll,
        onPlayFrom = transport::playFrom,
        onSave = onSave,
        onRemove = onRemove,
        onLeave = onBack,
    )
}

/** Pauses the player on entering the lyrics screen; nothing to undo on dispose. */
private fun syncPlayerDisposable(model: PlayerViewModel, scope: DisposableEffectScope): DisposableEffectResult {
    model.pause()
    return scope.onDispose { }
}

// After undoing or ending a resync, seek back 2 s before the affected line.
private fun undoStampAndSeek(model: LyricsEditorViewModel, transport: SyncTransport) {
    model.undoLastStamp()?.let { transport.seekTo((it - 2000L).coerceAtLeast(0L)) }
}

private fun resyncAtLine(state: LyricsEditorUiState, model: LyricsEditorViewModel, transport: SyncTransport, i: Int) {
    if (state.isChoosingResyncEnd) {
        // A null result means no line was resolved, so there is no seek. A line stamped at
        // 1500 ms seeks to 0, not -500.
        model.endResyncAt(i)?.let { transport.seekTo((it - 2000L).coerceAtLeast(0L)) }
    } else {
        model.beginResync(i)
    }
}

/**
 * Prefers the player's reported length, then the song's stored length, then 0 when neither is
 * known.
 */
private fun spaceEvenly(model: LyricsEditorViewModel, playback: SyncPlayback, song: Song?): Unit =
    model.spaceEvenly(playback.durationMs.takeIf { it > 0 } ?: song?.durationMs?.toLong() ?: 0L)
