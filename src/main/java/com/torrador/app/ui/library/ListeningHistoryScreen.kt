/*
 * Shows the recent-play list in one lazy column: a header with back, Play and Clear, an optional
 * error line, an empty message, one SongListItem per song and a trailing item. Play state, likes
 * and the list itself come from state and the playing parameters, and taps go straight out through
 * the callbacks. Clearing takes two steps: Clear raises the local confirmingClear flag, and only
 * the dialog's confirm button calls onClear.
 */
package com.torrador.app.ui.library

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torrador.app.library.LibraryUiState
import com.torrador.app.song.SongWithArtist
import com.torrador.app.ui.song.SongListItem

/**
 * Everything the user played recently, newest first: play one or all, and clear the whole
 * history after a confirmation.
 */
@Composable
fun ListeningHistoryScreen(
    state: LibraryUiState,
    playingSongId: String?,
    isPlaying: Boolean,
    artworkUrlFor: (String) -> String,
    onPlay: (SongWithArtist) -> Unit,
    onPlayAll: () -> Unit,
    onToggleLike: (String) -> Unit,
    onOpenCredits: (SongWithArtist) -> Unit,
    onOpenMenu: (SongWithArtist) -> Unit,
    onClear: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Local to this screen, so a pending confirmation is lost if the screen leaves composition.
    var confirmingClear by remember { mutableStateOf(false) }
    val songs = state.recentlyPlayed

    LazyColumn(modifier.fillMaxSize()) {
        item {
            Row(
                Modifier.fillMaxWidth().padding(start = 4.dp, end = 8.dp, top = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack, content = lambda1949720565)
                Text(
                    "Listening history",
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f),
                )
                // Play and Clear appear only when there is at least one song, so neither can act
                // on an empty history.
                if (songs.isNotEmpty()) {
                    TextButton(onClick = onPlayAll) { Text("Play") }
                    // Disabled while a clear is running, so a second request can't start before
                    // the first ends.
                    TextButton(onClick = { confirmingClear = true }, enabled = !state.isClearingHistory) { Text("Clear") }
                }
            }
        }
        state.errorMessage?.let { message ->
            item {
                Text(message, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(horizontal = 20.dp))
            }
        }
        // Waiting for historyLoaded keeps the empty message from showing while the list is still
        // loading.
        if (songs.isEmpty() && state.historyLoaded) item(content = lambdaMinus308125898)
        // Song ids are the keys, so they must be unique within recentlyPlayed; the keys also let
        // animateItem move rows instead of redrawing them when the list changes.
        items(songs, key = { it.id }) { song ->
            SongListItem(
                song = song,
                artworkUrlFor = artworkUrlFor,
                isCurrent = song.id == playingSongId,
                isPlaying = song.id == playingSongId && isPlaying,
                isLiked = song.id in state.likedSongIds,
                onPlay = { onPlay(song) },
                onToggleLike = { onToggleLike(song.id) },
                modifier = Modifier.animateItem(),
                onOpenCredits = { onOpenCredits(song) },
                onOpenMenu = { onOpenMenu(song) },
            )
        }
        item(content = lambdaMinus2002354926)
    }

    // Drawn after the column, so it sits above it; confirming drops the flag before calling
    // onClear, and any dismissal only drops the flag.
    if (confirmingClear) {
        AlertDialog(
            onDismissRequest = { confirmingClear = false },
            title = lambda1849957781,
            text = lambda2100059060,
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmingClear = false
                        onClear()
                    },
                    content = lambdaMinus2012395716,
                )
            },
            dismissButton = { TextButton(onClick = { confirmingClear = false }, content = lambdaMinus1512193158) },
        )
    }
}
