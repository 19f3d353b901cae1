/*
 * Draws a generated playlist's page as one lazy list whose first item, the back button, is always
 * present. When the playlist is null, the list stops there. Otherwise a header follows with cover,
 * title, description and song count, then play and shuffle for a non-empty playlist, then one row
 * per song and a trailing item. Playback comes in as the current song id plus a playing flag,
 * which the play button and each row compare against their own songs. Every tap goes straight out
 * through the callbacks.
 */
package com.torrador.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torrador.app.browse.GeneratedPlaylist
import com.torrador.app.song.SongWithArtist
import com.torrador.app.ui.components.RoundIconAction
import com.torrador.app.ui.components.RoundPlayButton
import com.torrador.app.ui.song.SongListItem

/**
 * A Made For You playlist: its cover, title, description and age, play and shuffle, then its
 * songs. [playlist] is null when the id is no longer among the generated ones; only Back shows.
 */
@Composable
fun GeneratedPlaylistScreen(
    playlist: GeneratedPlaylist?,
    playingSongId: String?,
    isPlaying: Boolean,
    likedSongIds: Set<String>,
    artworkUrlFor: (String) -> String,
    onPlay: () -> Unit,
    onShuffle: () -> Unit,
    onTogglePlayback: () -> Unit,
    onPlaySong: (SongWithArtist) -> Unit,
    onToggleLike: (SongWithArtist) -> Unit,
    onOpenMenu: (SongWithArtist) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    LazyColumn(modifier.fillMaxSize()) {
        item { IconButton(onClick = onBack, modifier = Modifier.padding(start = 4.dp, top = 8.dp), content = generatedPlaylistBackIcon) }
        // Returning from the list builder here leaves only the back item in the list.
        if (playlist == null) return@LazyColumn
        item {
            Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                MixCover(playlist = playlist, artworkUrlFor = artworkUrlFor, size = 200.dp, cornerRadius = 12.dp)
                Text(
                    playlist.title,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.ExtraBold,
                    modifier = Modifier.padding(top = 16.dp),
                )
                Text(playlist.description, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text(
                    "${playlist.songCount} songs · ${playlist.updatedLabel}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // A playlist reported as empty gets no play or shuffle row, but its header still shows.
        if (!playlist.isEmpty) {
            item {
                // While one of these songs is current, the play button pauses or resumes it.
                val engaged = playlist.songs.any { it.id == playingSongId }
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
                ) {
                    // Example: the playlist holds song a, and a is current but paused. Then
                    // engaged is true, the button shows play, and a tap resumes through
                    // onTogglePlayback. If a song from elsewhere is current, engaged is false and
                    // the tap calls onPlay to start this playlist.
                    RoundPlayButton(isPlaying = engaged && isPlaying, onClick = { if (engaged) onTogglePlayback() else onPlay() })
                    RoundIconAction("Shuffle", onShuffle) { generatedPlaylistShuffleIcon(MaterialTheme.colorScheme.onBackground) }
                }
            }
        }
        // Rows are keyed by song id. A row shows as playing only when its song is current and
        // playback is running.
        items(playlist.songs, key = { it.id }) { song ->
            SongListItem(
                song = song,
                artworkUrlFor = artworkUrlFor,
                isCurrent = song.id == playingSongId,
                isPlaying = song.id == playingSongId && isPlaying,
                isLiked = song.id in likedSongIds,
                onPlay = { onPlaySong(song) },
                onToggleLike = { onToggleLike(song) },
                onOpenMenu = { onOpenMenu(song) },
            )
        }
        // Closes the list after the last song.
        item(content = generatedPlaylistSpacer)
    }
}
