package com.torrador.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import com.torrador.app.lyrics.LyricsEditorUiState
import com.torrador.app.lyrics.LyricsEditorViewModel
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.song.Song
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.ui.song.LyricsEditorScreen
import com.torrador.app.ui.song.rememberSyncPlayback

@Composable
private fun LyricsDestination(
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
    // Captures the position read in this composition, so a resync uses the value from the latest
    // recomposition, not a live reading.
    val onResync = { resyncAtPosition(editorModel, position) }
    val onSyncTransport = { syncTransportAction(editorModel, transport) }
    val onPlaybackUpdate = { updateSyncPlayback(editorModel, playback, editedSong) }
    val onLyricsLine: (Int) -> Unit = { index -> onLyricsLineAction(editor, editorModel, transport, index) }
    val onLyricsRange: (Int, Int) -> Unit = { start, end -> onLyricsRangeAction(editorModel, start, end) }
    val onFinish = { finishLyricsEdit(editorModel, onBack) }
    val onSave = { saveLyricsEdit(editorModel, onBack) }
    val onLeave = { leaveLyricsEditor(onBack) }
    LyricsEditorScreen(
        state = editor,
        positionMs = position,
        isPlaying = playing,
        audioReady = ready,
        onTextChange = editorModel::onTextChange,
        onModeChange = editorModel::setMode,
        onTogglePlayPause = transport::togglePlayPause,
        onSeek = transport::seekTo,
        onResync = onResync,
        onSyncTransport = onSyncTransport,
        onRestartSync = editorModel::restartSync,
        onPlaybackUpdate = onPlaybackUpdate,
        onLyricsLine = onLyricsLine,
        onCancelResync = editorModel::cancelResync,
        onLyricsRange = onLyricsRange,
        onShift = editorModel::shiftAll,
        onPlayFrom = transport::playFrom,
        onFinish = onFinish,
        onSave = onSave,
        onLeave = onLeave,
    )
}
