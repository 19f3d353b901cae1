/*
 * Draws the full-screen player from two inputs: NowPlayingUiState for the song, like, follow and
 * lyrics, and PlaybackState for the title, position, transport flags and queue. Every action is
 * passed out through a callback. The screen itself keeps only a queue toggle and three animation
 * values that briefly scale or shift the shuffle, next and repeat icons after each button's
 * callback fires. The middle area shows either the cover or QueueList. The seek bar, both time
 * labels and the lyrics preview all share one clamped position.
 */
package com.torrador.app.ui.player

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.torrador.app.data.playback.PlaybackState
import com.torrador.app.data.playback.RepeatMode
import com.torrador.app.playback.NowPlayingUiState
import com.torrador.app.playback.TimeDisplayStore
import com.torrador.app.ui.components.Artwork
import com.torrador.app.ui.components.FollowArtistIcon
import com.torrador.app.ui.components.LikeHeart
import com.torrador.app.ui.components.LyricsIcon
import com.torrador.app.ui.components.RepeatIcon
import com.torrador.app.ui.components.ShuffleIcon
import com.torrador.app.ui.components.SkipNextIcon
import com.torrador.app.ui.components.SkipPreviousIcon
import kotlinx.coroutines.launch

/**
 * The full player: cover, title and artist with like and follow, the seek bar with its times,
 * the transport row, the lyrics preview, and the queue, which opens in place of the cover.
 */
@Composable
fun NowPlayingScreen(
    uiState: NowPlayingUiState,
    playback: PlaybackState,
    artistName: String?,
    onClose: () -> Unit,
    onTogglePlayPause: () -> Unit,
    onSeek: (Long) -> Unit,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    onToggleShuffle: () -> Unit,
    onCycleRepeat: () -> Unit,
    onPlayQueueIndex: (Int) -> Unit,
    onRemoveQueueItem: (Int) -> Unit,
    onMoveQueueItem: (Int, Int) -> Unit,
    onToggleLike: () -> Unit,
    onToggleFollow: () -> Unit,
    onOpenComments: () -> Unit,
    onOpenLyrics: () -> Unit,
    onOpenMenu: () -> Unit,
    onAddToPlaylist: () -> Unit,
    onOpenArtist: (String) -> Unit,
    onViewCover: () -> Unit,
    onOpenAlbum: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // One foreground colour reused for the text, the icons and the seek bar, so they all follow
    // the theme together.
    val ink = MaterialTheme.colorScheme.onBackground
    val scope = rememberCoroutineScope()
    // These three values are read below as a scale factor for the shuffle and repeat icons and an
    // x offset for the next icon. remember keeps them across recompositions, so an animation
    // started in scope keeps running.
    val shufflePop = remember { Animatable(0f) }
    val repeatPop = remember { Animatable(0f) }
    val nextNudge = remember { Animatable(0f) }
    // Plain remember, not keyed or saved, so the queue closes again whenever the screen leaves the
    // composition.
    var showQueue by remember { mutableStateOf(false) }
    // Whether the right-hand label shows the time remaining comes from TimeDisplayStore, and
    // tapping that label toggles it.
    val showRemaining = TimeDisplayStore.showRemainingState()
    val song = uiState.song

    Column(
        modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
            .padding(horizontal = 20.dp),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onClose, content = ComposableSingletonsNowPlayingScreen.closePlayerIcon)
            Spacer(Modifier.weight(1f))
            IconButton(onClick = onAddToPlaylist, content = ComposableSingletonsNowPlayingScreen.addToPlaylistIcon)
            IconButton(onClick = onOpenMenu, content = ComposableSingletonsNowPlayingScreen.moreOptionsIcon)
        }

        // weight(1f) gives the cover or queue all the height left by the fixed rows, so a long
        // queue scrolls inside this box instead of pushing the controls off screen.
        Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
            if (showQueue) {
                QueueList(playback, onPlayQueueIndex, onRemoveQueueItem, onMoveQueueItem)
            } else {
                Artwork(
                    url = uiState.artworkUrl,
                    size = 280.dp,
                    shape = RoundedCornerShape(12.dp),
                    contentDescription = "Cover",
                    modifier = Modifier.clickable(onClick = onViewCover),
                )
            }
        }

        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // The title prefers the player's own title, then the song's, then an empty string.
                Text(
                    playback.title ?: song?.title.orEmpty(),
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = ink,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The artistName parameter overrides the one in uiState. The name opens the artist
                // only when a song is known.
                Text(
                    artistName ?: uiState.artistName.orEmpty(),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.clickable(enabled = song != null) { song?.let { onOpenArtist(it.artistId) } },
                )
                // The "Open album" link is drawn only when the caller passes a handler.
                if (onOpenAlbum != null) {
                    Text(
                        "Open album",
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.clickable(onClick = onOpenAlbum),
                    )
                }
            }
            // The follow button is left out for the listener's own songs.
            if (!uiState.isOwnSong) {
                IconButton(onClick = onToggleFollow) {
                    FollowArtistIcon(
                        tint = if (uiState.isFollowingArtist) MaterialTheme.colorScheme.primary else ink,
                        isFollowing = uiState.isFollowingArtist,
                        modifier = Modifier.size(22.dp),
                        contentDescription = if (uiState.isFollowingArtist) "Unfollow artist" else "Follow artist",
                    )
                }
            }
            // The heart follows uiState.isLiked, so it changes only once the caller updates the
            // state.
            IconButton(onClick = onToggleLike) {
                LikeHeart(
                    isLiked = uiState.isLiked,
                    contentDescription = if (uiState.isLiked) "Unlike" else "Like",
                    modifier = Modifier.size(24.dp),
                    tint = ink,
                )
            }
        }

        // A negative duration counts as 0, and the position is clamped into 0..duration. For
        // example, a position of 95 000 with a duration of 90 000 shows 1:30 and a full bar. With
        // a duration of 0, progress is 0f, so there is no division by zero.
        val duration = playback.durationMs.coerceAtLeast(0L)
        val position = playback.positionMs.coerceIn(0L, duration)
        // A seek fraction is turned back into milliseconds against the clamped duration: 0.5 of
        // 180 000 seeks to 90 000.
        PlaybackSeekBar(
            progress = if (duration > 0) position.toFloat() / duration else 0f,
            playedColor = ink,
            remainingColor = ink.copy(alpha = 0.25f),
            onSeekFraction = { fraction -> onSeek((fraction * duration).toLong()) },
            isPlaying = playback.isPlaying,
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
        )
        Row(Modifier.fillMaxWidth()) {
            // The left label is the clamped position, so it never runs past the total.
            Text(formatTime(position), style = MaterialTheme.typography.labelSmall, color = ink)
            Spacer(Modifier.weight(1f))
            // Tapping the right-hand time switches between the total and the time remaining.
            Text(
                if (showRemaining) "-" + formatTime(duration - position) else formatTime(duration),
                style = MaterialTheme.typography.labelSmall,
                color = ink,
                modifier = Modifier.clickable(onClick = timeDisplayToggle(TimeDisplayStore)),
            )
        }

        Row(
            Modifier.fillMaxWidth().padding(vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The shuffle callback runs first, then the pop is launched without waiting. The tint
            // comes from playback.shuffleEnabled, so it shows the player's state rather than the
            // tap itself.
            IconButton(onClick = { onToggleShuffle(); scope.launch { shufflePop.popOnce() } }) {
                ShuffleIcon(
                    tint = if (playback.shuffleEnabled) MaterialTheme.colorScheme.primary else ink,
                    modifier = Modifier.size(24.dp).scale(1f + 0.2f * shufflePop.value),
                    contentDescription = if (playback.shuffleEnabled) "Shuffle on" else "Shuffle off",
                )
            }
            // With no previous track the button stays tappable and is only dimmed to 0.4 alpha;
            // the next button below does the same with hasNext.
            IconButton(onClick = onPrevious) {
                SkipPreviousIcon(tint = ink.copy(alpha = if (playback.hasPrevious) 1f else 0.4f), modifier = Modifier.size(28.dp), contentDescription = "Previous")
            }
            // Play/pause is a plain clickable Box, so its spoken label is set through semantics
            // and follows showsPause.
            Box(
                Modifier
                    .size(64.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.primary)
                    .clickable(onClick = onTogglePlayPause)
                    .semantics { contentDescription = if (playback.showsPause) "Pause" else "Play" },
                contentAlignment = Alignment.Center,
            ) {
                // When showsPause flips, the content animates between the two states.
                AnimatedContent(targetState = playback.showsPause, label = "playPause", content = ComposableSingletonsNowPlayingScreen.playPauseContent)
            }
            // nextNudge moves the icon 4 dp to the right per unit of its value, launched after
            // onNext runs.
            IconButton(onClick = { onNext(); scope.launch { skipButtonNudge(nextNudge) } }) {
                SkipNextIcon(
                    tint = ink.copy(alpha = if (playback.hasNext) 1f else 0.4f),
                    modifier = Modifier.size(28.dp).offset(x = (4 * nextNudge.value).dp),
                    contentDescription = "Next",
                )
            }
            // The icon is tinted for any mode other than OFF, and one is 1f only in ONE mode. The
            // spoken label is built from the lowercased enum name, so ONE reads "Repeat one".
            IconButton(onClick = { onCycleRepeat(); scope.launch { repeatButtonPop(repeatPop) } }) {
                RepeatIcon(
                    tint = if (playback.repeatMode != RepeatMode.OFF) MaterialTheme.colorScheme.primary else ink,
                    modifier = Modifier.size(24.dp).scale(1f + 0.2f * repeatPop.value),
                    contentDescription = "Repeat " + playback.repeatMode.name.lowercase(),
                    one = if (playback.repeatMode == RepeatMode.ONE) 1f else 0f,
                )
            }
        }

        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            // The comments button gets its spoken label through semantics on the button.
            IconButton(onClick = onOpenComments, Modifier.semantics { contentDescription = "Comments" }) {
                ComposableSingletonsNowPlayingScreen.commentIconLambda(ink)
            }
            // The lyrics button appears only when hasLyrics is true.
            if (uiState.hasLyrics) {
                IconButton(onClick = onOpenLyrics) { LyricsIcon(ink, Modifier.size(24.dp), contentDescription = "Lyrics") }
            }
            // Toggles the cover/queue switch; the icon turns to the primary colour while the queue
            // is open.
            IconButton(onClick = { showQueue = !showQueue }, Modifier.semantics { contentDescription = "Queue" }) {
                ComposableSingletonsNowPlayingScreen.queueIconLambda(if (showQueue) MaterialTheme.colorScheme.primary else ink)
            }
        }
        // The preview needs both a non-null lyrics value and hasLyrics, and it follows the same
        // clamped position as the seek bar.
        uiState.lyrics?.takeIf { uiState.hasLyrics }?.let { lyrics ->
            LyricsPreviewCard(
                lyrics = lyrics,
                positionMs = position,
                artworkColor = MaterialTheme.colorScheme.surfaceVariant,
                onOpen = onOpenLyrics,
                modifier = Modifier.padding(vertical = 8.dp),
            )
        }
        Spacer(Modifier.height(12.dp))
    }
}

/** The play queue: tap to play, move up a place, or remove (never the playing one). */
@Composable
private fun QueueList(
    playback: PlaybackState,
    onPlayQueueIndex: (Int) -> Unit,
    onRemoveQueueItem: (Int) -> Unit,
    onMoveQueueItem: (Int, Int) -> Unit,
) {
    // Fills the weighted box and scrolls on its own.
    LazyColumn(Modifier.fillMaxSize()) {
        // Items have no keys, so rows are tracked by position; after a move or removal, each
        // position simply shows its new item.
        itemsIndexed(playback.queue) { index, item ->
            val current = index == playback.queueIndex
            Row(
                Modifier.fillMaxWidth().clickable { onPlayQueueIndex(index) }.padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Artwork(url = item.artworkUrl, size = 40.dp)
                Column(Modifier.weight(1f).padding(start = 10.dp)) {
                    Text(
                        item.title,
                        color = if (current) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onBackground,
                        fontWeight = if (current) FontWeight.Bold else FontWeight.Normal,
                        maxLines = 1,
                    )
                    item.artistName?.let { Text(it, style = MaterialTheme.typography.bodySmall, maxLines = 1) }
                }
                // The first row has no move button. A move sends (from, to) one place up, so row 3
                // sends (3, 2); there is no move down.
                if (index > 0) {
                    IconButton(onClick = { onMoveQueueItem(index, index - 1) }) {
                        Icon(Icons.Filled.KeyboardArrowUp, "Move up ${item.title}")
                    }
                }
                // The row that is playing gets no remove button, so the current item cannot be
                // removed from this list.
                if (!current) {
                    IconButton(onClick = { onRemoveQueueItem(index) }) {
                        Icon(Icons.Filled.Close, "Remove ${item.title}")
                    }
                }
            }
        }
    }
}

/** m:ss of whole seconds. */
private fun formatTime(ms: Long): String {
    // Truncates to whole seconds and clamps negatives to 0: 59 999 ms shows 0:59 and 125 000 ms
    // shows 2:05. Minutes are not split into hours, so 3 725 000 ms shows 62:05.
    val total = (ms / 1000).coerceAtLeast(0)
    return "%d:%02d".format(total / 60, total % 60)
}
