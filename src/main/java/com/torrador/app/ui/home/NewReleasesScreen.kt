/*
 * Shows a scrolling screen of releases: a header that is always the first list item, then exactly
 * one body state, then a trailing spacer. The body is chosen in a fixed order: load failure, then
 * empty, then a grid built by pairing the items into rows. Card width is worked out once from the
 * available width and handed to every card, so all cards match whatever the row count. Playback
 * state and the play and open-album callbacks pass through to each card unchanged; this screen
 * keeps no state of its own.
 */
package com.torrador.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrador.app.browse.StarterItem
import com.torrador.app.song.SongWithArtist
import com.torrador.app.ui.theme.rememberDisplayFamily
import com.torrador.app.ui.theme.rememberMonoFamily

/**
 * "New releases" — a full-screen list of recently released albums and
 * singles: an editorial header with a back button, followed by a
 * two-column grid of [NewReleaseCard]s.
 */
@Composable
fun NewReleasesScreen(
    /** The releases to show; laid out two per row. */
    items: List<StarterItem>,
    /** False while the list hasn't loaded, which shows an unavailable state
     * instead of the grid. */
    isLoaded: Boolean,
    /** Now-playing highlight; null when nothing is playing. */
    playingSongId: String?,
    isPlaying: Boolean,
    /** Resolves an artwork URL for a card's cover art. */
    artworkUrlFor: (String) -> String,
    /** Plays a release's track. */
    onPlay: (SongWithArtist) -> Unit,
    /** Opens a release's album detail. */
    onOpenAlbum: (String) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // BoxWithConstraints exposes maxWidth, which the card width below needs before any row is laid
    // out.
    BoxWithConstraints(modifier.fillMaxSize()) {
        val gap = 14.dp
        val pad = 16.dp
        // Splits the width left after both side paddings and the one gap between two cards. For
        // example, with maxWidth 360dp, (360 - 32 - 14) / 2 = 157dp, and 157 + 14 + 157 = 328
        // fills the padded row exactly. This only holds while pad and gap match the padding and
        // spacing of the grid Row.
        val cardWidth = (maxWidth - pad * 2 - gap) / 2

        // Header, body and spacer sit in one LazyColumn, so the header scrolls away with the grid
        // rather than staying pinned.
        LazyColumn(Modifier.fillMaxSize()) {
            item {
                // The gradient runs from a fixed dark tone into the theme background, so the
                // header blends into the list below in either theme.
                Column(
                    Modifier
                        .fillMaxWidth()
                        .background(
                            Brush.verticalGradient(
                                listOf(
                                    Color(0xFF2A0A0A),
                                    MaterialTheme.colorScheme.background,
                                ),
                            ),
                        )
                        .padding(bottom = 10.dp),
                ) {
                    // Padding comes before size, so the 36dp circle is inset from the corner. Clip
                    // comes before background and clickable, so both the translucent fill and the
                    // press ripple are circular.
                    Box(
                        Modifier
                            .padding(start = 12.dp, top = 8.dp)
                            .size(36.dp)
                            .clip(CircleShape)
                            .background(Color.Black.copy(alpha = 0.32f))
                            .clickable(onClick = onBack),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The 18dp icon is centred in the 36dp circle, and the content description
                        // gives the otherwise text-free button a label for screen readers.
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Back",
                            tint = Color.White,
                            modifier = Modifier.size(18.dp),
                        )
                    }
                    // The title block uses wider side insets than the back button, so the text
                    // lines up with its own margin.
                    Column(Modifier.padding(start = 20.dp, top = 18.dp, end = 20.dp)) {
                        Text(
                            "OUT NOW",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 11.sp,
                            fontFamily = rememberMonoFamily(),
                            letterSpacing = 1.4.sp,
                        )
                        // Negative letter spacing and a line height close to the font size keep
                        // the large black display title tight across lines.
                        Text(
                            "New releases",
                            color = MaterialTheme.colorScheme.onBackground,
                            fontSize = 36.sp,
                            lineHeight = 38.sp,
                            fontWeight = FontWeight.Black,
                            fontFamily = rememberDisplayFamily(),
                            letterSpacing = (-1.2).sp,
                            modifier = Modifier.padding(top = 2.dp),
                        )
                        Text(
                            "The newest singles, EPs and albums on Torrador.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.padding(top = 6.dp),
                        )
                    }
                }
            }

            when {
                // Checked before emptiness, so a list that is both unloaded and empty shows the
                // load-failure message, not the "no releases" one.
                !isLoaded -> item {
                    // Read once into a local and shared by both lines of text below.
                    val muted = MaterialTheme.colorScheme.onSurfaceVariant
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 40.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Text(
                            "Couldn't load new releases.",
                            color = muted,
                            style = MaterialTheme.typography.bodySmall,
                            textAlign = TextAlign.Center,
                        )
                        Text(
                            "Check Settings, then try again.",
                            color = muted,
                            fontSize = 11.sp,
                            fontFamily = rememberMonoFamily(),
                            textAlign = TextAlign.Center,
                        )
                    }
                }
                // Reached only when loading succeeded, so this message means the source returned
                // nothing rather than failed.
                items.isEmpty() -> item {
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 40.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Text(
                            "No new releases right now.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                            textAlign = TextAlign.Center,
                        )
                        Text(
                            "Editorial starter unavailable — check Settings.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 11.sp,
                            fontFamily = rememberMonoFamily(),
                            textAlign = TextAlign.Center,
                        )
                    }
                }
                else -> {
                    // Pairs the items in order; for example, five items give rows [a, b], [c, d],
                    // [e]. The final single card keeps its fixed cardWidth and sits at the start
                    // of the row rather than stretching. chunked never yields an empty list, so
                    // row.first() in the key below always has an element.
                    val rows = items.chunked(2)
                    // Each row is keyed by its first item's id, so LazyColumn keys stay unique
                    // only while those ids are distinct. If an item is inserted near the top,
                    // every later row takes a new first item and gets a new key.
                    items(
                        rows,
                        key = { row -> "new-row-${row.first().id}" },
                    ) { row ->
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .padding(
                                    start = pad,
                                    end = pad,
                                    top = 6.dp,
                                    bottom = 10.dp,
                                ),
                            horizontalArrangement = Arrangement.spacedBy(gap),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Every card gets the same precomputed width, rather than a weight, so
                            // a lone card on the last row matches the width of the paired cards
                            // above it.
                            row.forEach { item ->
                                NewReleaseCard(
                                    item = item,
                                    artworkUrlFor = { path -> path?.let(artworkUrlFor) },
                                    playingSongId = playingSongId,
                                    isPlaying = isPlaying,
                                    onPlay = { (it as? StarterItem.Track)?.song?.let(onPlay) },
                                    onOpenAlbum = { (it as? StarterItem.Record)?.album?.id?.let(onOpenAlbum) },
                                    isFollowed = false,
                                    cardWidth = cardWidth,
                                )
                            }
                        }
                    }
                }
            }

            // Added after every body state, so the last row or message never sits flush against
            // the bottom edge.
            item { Spacer(Modifier.height(16.dp)) }
        }
    }
}
