/*
 * Draws a release page from an AlbumPageUiState as one LazyColumn and passes every action up
 * through callbacks instead of handling it here. While no album is loaded it draws nothing during
 * loading, or a retry message once loading has stopped. A loaded album gets a header that switches
 * between upcoming controls (release date, countdown, pre-save) and released ones (save, also-on
 * links, shuffle and play). Track rows come from AlbumTrackItem, and untitled locked rows follow
 * for the tracks not yet listed. AlbumTrackRow draws one playable track.
 */
package com.torrador.app.ui.album

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.torrador.app.album.AlbumPageUiState
import com.torrador.app.song.SongWithArtist
import com.torrador.app.ui.components.Artwork
import com.torrador.app.ui.components.LikeHeart
import com.torrador.app.ui.components.LoadFailure
import com.torrador.app.ui.components.PlayingBars
import com.torrador.app.ui.components.ShareMenuButton
import com.torrador.app.ui.listen.AlsoOnButton

/**
 * A release (album, EP or single): its cover, title and artist, play and shuffle, save, its
 * tracks and its "also on" links. An upcoming release shows its countdown and the pre-save pill;
 * its tracks not out yet show locked.
 */
@Composable
fun AlbumPageScreen(
    state: AlbumPageUiState,
    playingSongId: String?,
    isPlaying: Boolean,
    artworkUrlFor: (String) -> String,
    onPlay: (SongWithArtist) -> Unit,
    onPlayAll: () -> Unit,
    onShuffle: () -> Unit,
    onToggleLike: (String) -> Unit,
    onOpenMenu: (SongWithArtist) -> Unit,
    onOpenCredits: (SongWithArtist) -> Unit,
    onToggleSaved: () -> Unit,
    onTogglePresave: () -> Unit,
    onViewCover: () -> Unit,
    onShare: () -> Unit,
    onShareStory: () -> Unit,
    onOpenArtist: (String) -> Unit,
    onOpenLink: (String) -> Unit,
    onRetry: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val album = state.album
    // Nothing is drawn while loading without an album; once loading stops, the state's error, or a
    // default message, fills the screen with a retry.
    if (album == null) {
        if (!state.isLoading) LoadFailure(message = state.errorMessage ?: "This album is not available.", onRetry = onRetry, modifier = modifier.fillMaxSize())
        return
    }
    // A single still to come shows its countdown instead of its one locked track.
    val waitingSingle = state.isUpcoming && album.releaseKind == "single"
    // Built once per composition and called for each song index below as tracks(this, index), with
    // the item scope as receiver.
    val tracks = AlbumTrackItem(
        state.songs, playingSongId, isPlaying, state, onPlay, onToggleLike, onOpenMenu, onOpenCredits, waitingSingle,
    )
    LazyColumn(modifier.fillMaxSize()) {
        item {
            Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack, content = backIcon)
                Spacer(Modifier.weight(1f))
                ShareMenuButton("Share", onShare, onShareStory)
            }
        }
        item {
            Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Artwork(
                    url = album.coverPath?.let(artworkUrlFor),
                    size = 220.dp,
                    shape = RoundedCornerShape(12.dp),
                    // Named here too, as a release with no cover draws only a plain square.
                    modifier = Modifier.semantics { contentDescription = "Cover" }.clickable(onClick = onViewCover),
                )
                Spacer(Modifier.height(14.dp))
                Text(album.title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onBackground)
                // Shown only when the album has an artist loaded; the tap opens the artist by
                // album.artistId.
                album.artist?.let { artist ->
                    Text(
                        artist.artistName,
                        style = MaterialTheme.typography.titleSmall,
                        color = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.clickable { onOpenArtist(album.artistId) },
                    )
                }
                // Integer division gives whole minutes: 185000 ms gives 3, and anything under a
                // minute gives 0, which leaves the minutes part out.
                val minutes = state.totalDurationMs / 60000
                // The larger of the declared track count and the loaded songs, e.g. trackCount 10
                // with 6 songs loaded shows "10 songs".
                val count = maxOf(album.trackCount, state.songs.size)
                // listOfNotNull drops the null minutes entry before joining, e.g. "Single · 1 song
                // · 3 min" or "Single · 1 song".
                Text(
                    listOfNotNull(
                        album.releaseKind.replaceFirstChar { it.uppercase() },
                        if (count == 1) "1 song" else "$count songs",
                        if (minutes > 0) "$minutes min" else null,
                    ).joinToString(" · "),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.height(12.dp))
                // Upcoming releases swap save and play for the release date line, the countdown
                // and pre-save; the date line appears only when releaseDateLine returns text, and
                // neither it nor the countdown appears without a releaseAt.
                if (state.isUpcoming) {
                    album.releaseAt?.let { releaseAt ->
                        releaseDateLine(releaseAt)?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
                        UpcomingDrop(releaseAt = releaseAt, releaseKind = album.releaseKind, trackCount = album.trackCount)
                    }
                    Spacer(Modifier.height(12.dp))
                    PresaveButton(isPresaved = state.isPresaved, count = state.presaveCount, onClick = onTogglePresave, onShare = onShare)
                } else {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        TextButton(onClick = onToggleSaved) { Text(if (state.isSaved) "Saved" else "Save") }
                        AlsoOnButton(links = state.alsoOn, onOpenLink = onOpenLink)
                        Spacer(Modifier.weight(1f))
                        // Shuffle and play all appear only when hasPlayable is true.
                        if (state.hasPlayable) {
                            IconButton(onClick = onShuffle) { shuffleIcon(MaterialTheme.colorScheme.onBackground) }
                            IconButton(onClick = onPlayAll) { Icon(Icons.Filled.PlayArrow, "Play", tint = MaterialTheme.colorScheme.primary) }
                        }
                    }
                }
                // With the album loaded, an error stays as a line under the controls instead of
                // replacing the page.
                state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            }
        }
        // The empty message shows only when there are neither songs nor placeholders, so a release
        // with only locked slots lists those instead.
        if (state.songs.isEmpty() && state.placeholderCount == 0) item(content = noTracksText)
        // Keys built from "song-" and the song id keep each row tied to its song when the list
        // changes.
        items(state.songs.size, key = { "song-" + state.songs[it].id }) { index -> tracks(this, index) }
        // Placeholders are numbered after the loaded songs: with 6 songs, the first placeholder is
        // track 7.
        items(state.placeholderCount) { index -> LockedTrackRow(position = state.songs.size + index + 1, title = null) }
        item(content = spacer32)
    }
}

/** One playable track: its number (or bars while it plays), title, like and menu. */
@Composable
internal fun AlbumTrackRow(
    trackNumber: Int,
    song: SongWithArtist,
    isCurrent: Boolean,
    isPlaying: Boolean,
    isLiked: Boolean,
    onPlay: () -> Unit,
    onToggleLike: () -> Unit,
    onOpenMenu: () -> Unit,
    onOpenCredits: () -> Unit,
) {
    // The whole row plays on tap, while the credit line, like and menu take their own taps.
    Row(Modifier.fillMaxWidth().clickable(onClick = onPlay).padding(horizontal = 20.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        // Only isPlaying swaps the number for bars; isCurrent alone just tints the title, so a
        // paused current track shows its number with a primary-colored title.
        if (isPlaying) {
            PlayingBars(MaterialTheme.colorScheme.primary, Modifier.width(24.dp))
        } else {
            Text("$trackNumber", Modifier.width(24.dp), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(
                song.title,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleSmall,
                color = if (isCurrent) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onBackground,
            )
            // Tapping the credit line opens the credits instead of playing the song.
            Text(
                song.creditLine,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.clickable(onClick = onOpenCredits),
            )
        }
        // The spoken label follows the state: "Unlike" when liked, "Like" otherwise.
        IconButton(onClick = onToggleLike) { LikeHeart(isLiked = isLiked, contentDescription = if (isLiked) "Unlike" else "Like", modifier = Modifier.size(20.dp)) }
        IconButton(onClick = onOpenMenu, content = moreOptionsIcon)
    }
}
