/*
 * Renders the liked-songs library view as one lazily built scrolling list: a tinted header with
 * artwork, totals and a play-all button, then a search field, genre chips, a match count and the
 * song rows. All data comes from LibraryUiState, and every user action goes out through the
 * callbacks, so the screen holds no state beyond scroll positions. Filtering happens upstream and
 * arrives as visibleLikedSongs. The header always describes the full liked list, while the count
 * label and rows describe the filtered one.
 */
package com.torrador.app.ui.library

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrador.app.library.LibraryUiState
import com.torrador.app.song.SongWithArtist
import com.torrador.app.ui.components.AppSearchField
import com.torrador.app.ui.components.ChipSize
import com.torrador.app.ui.components.ChoiceChip
import com.torrador.app.ui.song.SongListItem
import com.torrador.app.ui.theme.rememberDisplayFamily

/**
 * Highlights the row whose id equals playingSongId and shows it as playing only while isPlaying is
 * also true. Query and genre changes are reported to the caller, which must feed the updated
 * LibraryUiState back for the list to change.
 */
@Composable
fun LikedSongsScreen(
    state: LibraryUiState,
    playingSongId: String?,
    isPlaying: Boolean,
    artworkUrlFor: (String) -> String,
    onQueryChange: (String) -> Unit,
    onGenreSelected: (String?) -> Unit,
    onPlay: (SongWithArtist) -> Unit,
    onPlayAll: () -> Unit,
    onToggleLike: (String) -> Unit,
    onOpenMenu: (SongWithArtist) -> Unit,
    onOpenCredits: (SongWithArtist) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Used only to drop focus, and with it the keyboard, when the search field is submitted.
    val focusManager = LocalFocusManager.current
    val visible = state.visibleLikedSongs
    // A whitespace-only query counts as unfiltered, so it alone never brings up the "x of y"
    // label.
    val filtered = state.likedQuery.isNotBlank() || state.likedGenre != null

    LazyColumn(modifier = modifier.fillMaxSize()) {
        item {
            // Header totals use the full liked list, so the song count and duration stay fixed
            // while the user searches or picks a genre.
            val all = state.likedSongs
            val headerTint = Color(0xFF950606)
            // A luminance above 0.5 means a light theme background, where onBackground is used for
            // contrast; on dark backgrounds white text sits over the red gradient.
            val onTint = if (MaterialTheme.colorScheme.background.luminance() > 0.5f) {
                MaterialTheme.colorScheme.onBackground
            } else {
                Color.White
            }
            // Songs with a null duration add zero, and summing as Long keeps large libraries from
            // overflowing Int.
            val totalMs = all.sumOf { (it.durationMs ?: 0).toLong() }
            // Integer division truncates, so a total of 59,999 ms gives 0 minutes and the meta
            // line then shows only the song count.
            val totalMin = totalMs / 60000
            // The gradient ends in the theme background colour so the header blends into the list
            // below it.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        Brush.verticalGradient(
                            0f to headerTint.copy(alpha = 0.85f),
                            0.55f to headerTint.copy(alpha = 0.25f),
                            1f to MaterialTheme.colorScheme.background,
                        ),
                    ),
            ) {
                Column(modifier = Modifier.fillMaxWidth()) {
                    IconButton(onClick = onBack, modifier = Modifier.padding(start = 4.dp, top = 8.dp)) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 20.dp, top = 4.dp, end = 20.dp, bottom = 20.dp),
                        verticalAlignment = Alignment.Bottom,
                    ) {
                        // The shadow is applied before the clip so it is drawn outside the rounded
                        // square rather than cut off by it.
                        Box(
                            modifier = Modifier
                                .size(120.dp)
                                .shadow(elevation = 18.dp, shape = RoundedCornerShape(10.dp))
                                .clip(RoundedCornerShape(10.dp))
                                .background(
                                    Brush.linearGradient(
                                        listOf(
                                            Color(0xFFC4241C),
                                            Color(0xFF5E0404),
                                            Color(0xFF1A0A0A),
                                        ),
                                    ),
                                ),
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(
                                Icons.Filled.Favorite,
                                contentDescription = null,
                                modifier = Modifier.size(52.dp),
                                tint = Color.White,
                            )
                        }
                        Spacer(Modifier.width(16.dp))
                        // Weight 1f gives the title column all width left over after the artwork
                        // and play button, which keeps the button at the trailing edge.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                "YOUR LIKES",
                                color = onTint.copy(alpha = 0.75f),
                                style = MaterialTheme.typography.labelSmall,
                                letterSpacing = 1.5.sp,
                            )
                            Text(
                                "Liked Songs",
                                color = onTint,
                                fontSize = 32.sp,
                                fontWeight = FontWeight.Black,
                                fontFamily = rememberDisplayFamily(),
                                letterSpacing = (-0.5).sp,
                                lineHeight = 34.sp,
                                maxLines = 1,
                            )
                            // Picks one of three texts. For example, 3 songs totalling 135 minutes
                            // give h = 2 and m = 15, so "3 songs · 2 h 15 min". With 45 minutes
                            // the hour part is dropped: "3 songs · 45 min". When the total rounds
                            // down to 0 minutes, only "3 songs" is shown.
                            val meta = if (all.isEmpty()) {
                                "Nothing liked yet"
                            } else if (totalMin > 0) {
                                val h = totalMin / 60; val m = totalMin % 60
                                "${all.size} ${if (all.size == 1) "song" else "songs"} · " +
                                    (if (h > 0) "${h} h " else "") + "$m min"
                            } else {
                                "${all.size} ${if (all.size == 1) "song" else "songs"}"
                            }
                            Text(
                                meta,
                                modifier = Modifier.padding(top = 4.dp),
                                color = onTint.copy(alpha = 0.8f),
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                        // The play-all button appears only when there is at least one liked song.
                        if (all.isNotEmpty()) {
                            Box(
                                modifier = Modifier
                                    .size(54.dp)
                                    .shadow(elevation = 10.dp, shape = CircleShape)
                                    .clip(CircleShape)
                                    .background(MaterialTheme.colorScheme.primary)
                                    .clickable(onClick = onPlayAll),
                                contentAlignment = Alignment.Center,
                            ) {
                                Icon(
                                    Icons.Filled.PlayArrow,
                                    contentDescription = "Play all",
                                    modifier = Modifier.size(30.dp),
                                    tint = MaterialTheme.colorScheme.onPrimary,
                                )
                            }
                        }
                    }
                }
            }
        }

        // Nothing liked at all: show only the empty state below the header.
        if (state.likedSongs.isEmpty()) {
            // With nothing liked, this message is the only item after the header.
            item {
                Text(
                    "Songs you like will show up here",
                    modifier = Modifier.padding(16.dp),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // Returning here stops adding items, so the search field, genre chips, song rows and
            // bottom spacer are all skipped.
            return@LazyColumn
        }

        item {
            // The query is shown exactly as the state holds it. Typing goes out through
            // onQueryChange, and submitting only hides the keyboard.
            AppSearchField(
                query = state.likedQuery,
                onQueryChange = onQueryChange,
                placeholder = "Search your likes",
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
                onSearch = { focusManager.clearFocus() },
            )
        }
        // The chip row is built only when the state lists at least one genre.
        if (state.likedGenres.isNotEmpty()) {
            item {
                Row(
                    modifier = Modifier
                        .horizontalScroll(rememberScrollState())
                        .padding(horizontal = 16.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each chip always passes its own genre. This code never passes null, so
                    // whether tapping the selected chip clears it depends on the handler.
                    state.likedGenres.forEach { genre ->
                        ChoiceChip(
                            label = genre,
                            selected = state.likedGenre == genre,
                            onClick = { onGenreSelected(genre) },
                            size = ChipSize.Compact,
                        )
                    }
                }
            }
        }
        // Shows a count such as "4 of 25" only while a filter is active and at least one song
        // matches.
        if (filtered && visible.isNotEmpty()) {
            item {
                Text(
                    "${visible.size} of ${state.likedSongs.size}",
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        // Liked songs exist here, so an empty visible list means the current query or genre
        // excluded everything.
        if (visible.isEmpty()) {
            item {
                Text(
                    "No liked songs match",
                    modifier = Modifier.padding(16.dp),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }

        // Rows are keyed by song id so animateItem can animate insertions, removals and moves.
        // Compose rejects duplicate keys, so ids in visibleLikedSongs must be unique.
        items(visible, key = { it.id }) { song ->
            SongListItem(
                song = song,
                artworkUrlFor = artworkUrlFor,
                isCurrent = song.id == playingSongId,
                isPlaying = song.id == playingSongId && isPlaying,
                isLiked = song.id in state.likedSongIds,
                onPlay = { onPlay(song) },
                onToggleLike = { onToggleLike(song.id) },
                onOpenCredits = { onOpenCredits(song) },
                onOpenMenu = { onOpenMenu(song) },
                modifier = Modifier.animateItem(),
            )
        }

        // Adds 24 dp of empty space after the last row so it is not flush with the bottom edge.
        item { Spacer(Modifier.padding(bottom = 24.dp)) }
    }
}
