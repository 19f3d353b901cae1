/*
 * Shows a modal bottom sheet where an artist picks one release or one song to lead their profile,
 * or removes the current pick. The caller passes the lists, the current pick ids and callbacks,
 * and the sheet only reports choices back through onChooseSong, onChooseAlbum, onClear and
 * onDismiss. Two pieces of local state, the tab index and the raw search text, drive what the
 * LazyColumn shows on each recomposition. Each visible item is a PickerRow, and a row is marked as
 * selected when its id equals the matching current id.
 */
package com.torrador.app.ui.profile

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrador.app.album.Album
import com.torrador.app.album.releaseKindLabel
import com.torrador.app.song.Song
import com.torrador.app.ui.components.AppSearchField
import com.torrador.app.ui.components.Artwork
import com.torrador.app.ui.components.ReleaseKeyboardFocus
import com.torrador.app.ui.components.Segmented
import com.torrador.app.ui.theme.rememberDisplayFamily

/**
 * These values are positions in the label list given to Segmented, so Releases must stay first and
 * Songs second.
 */
private const val TAB_RELEASES = 0
private const val TAB_SONGS = 1

/**
 * The Artist Pick picker: a bottom sheet with two tabs, full releases
 * ([albums]) and loose songs ([songs]), filtered by one search field
 * that is cleared whenever the tab changes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SpotlightPicker(
    songs: List<Song>,
    albums: List<Album>,
    currentSongId: String?,
    currentAlbumId: String?,
    artworkUrlFor: (String) -> String,
    onChooseSong: (Song) -> Unit,
    onChooseAlbum: (Album) -> Unit,
    onClear: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Opens fully, without the half-height stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ReleaseKeyboardFocus()
    // Starts on Releases unless a song is the current pick or there are no releases.
    val tab = remember {
        // remember has no keys, so the starting tab is chosen once when the sheet first composes;
        // later changes to currentSongId or albums do not move it.
        mutableIntStateOf(
            if (currentSongId == null && albums.isNotEmpty()) TAB_RELEASES else TAB_SONGS,
        )
    }
    val query = remember { mutableStateOf("") }
    // This is recomputed on every recomposition, and titles are lowercased too, so the match
    // ignores case and outer spaces; for example "  Blue " becomes "blue" and matches "Midnight
    // Blue", while a query of only spaces becomes empty and shows the full list.
    val q = query.value.trim().lowercase()

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState, containerColor = MaterialTheme.colorScheme.surface) {
        Column(Modifier.padding(start = 20.dp, end = 20.dp, bottom = 4.dp)) {
            Text("Artist Pick", color = MaterialTheme.colorScheme.onBackground, fontFamily = rememberDisplayFamily(), fontSize = 24.sp, fontWeight = FontWeight.Black, letterSpacing = (-0.4).sp)
            Text(
                "What leads your page. Change it whenever you like.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(top = 4.dp, bottom = 14.dp),
            )
            // The callback gets the tapped position; the query is reset here so the other tab does
            // not open already filtered by text meant for this one.
            Segmented(listOf("Releases", "Songs"), tab.intValue) { tab.intValue = it; query.value = "" }
            // Typing writes the raw text into query, and the next recomposition derives q from it.
            AppSearchField(
                query.value,
                { query.value = it },
                placeholder = if (tab.intValue == TAB_RELEASES) "Find a release" else "Find a song",
                modifier = Modifier.padding(top = 10.dp),
            )
        }

        // The max height caps the list inside the sheet, so longer lists scroll here instead of
        // stretching the sheet.
        LazyColumn(Modifier.heightIn(max = 440.dp)) {
            if (tab.intValue == TAB_RELEASES) {
                val shown = albums.filter { q.isEmpty() || it.title.lowercase().contains(q) }
                // The "album-" and "song-" prefixes keep the keys distinct even if a release and a
                // song share an id. For the subtitle, listOfNotNull drops a null date, so a
                // release with neither releaseAt nor createdAt shows just its label with no dot,
                // and take(4) keeps the first four characters of the date string.
                items(shown, key = { "album-${it.id}" }) { al ->
                    val sub = listOfNotNull(
                        if (al.isUpcoming) "Coming soon" else releaseKindLabel(al.releaseKind),
                        (al.releaseAt ?: al.createdAt)?.take(4),
                    ).joinToString(" · ")
                    // Only the release whose id equals currentAlbumId is marked, so when a song is
                    // the pick no release row is marked.
                    PickerRow(
                        title = al.title,
                        subtitle = sub,
                        artworkPath = al.coverPath,
                        artworkUrlFor = artworkUrlFor,
                        isSelected = al.id == currentAlbumId,
                        onClick = { onChooseAlbum(al) },
                    )
                }
                // An empty list gets one of two messages, depending on whether a search is hiding
                // everything or there are simply no releases to show.
                if (shown.isEmpty()) item {
                    Empty(if (q.isNotEmpty()) "Nothing matches that." else "No releases yet. Singles are under Songs.")
                }
            } else {
                // This is the same case-insensitive title match as the releases tab, applied to
                // songs.
                val shown = songs.filter { q.isEmpty() || it.title.lowercase().contains(q) }
                items(shown, key = { "song-${it.id}" }) { s ->
                    PickerRow(
                        title = s.title,
                        subtitle = "Song",
                        artworkPath = s.artworkPath,
                        artworkUrlFor = artworkUrlFor,
                        isSelected = s.id == currentSongId,
                        onClick = { onChooseSong(s) },
                    )
                }
                // The empty message again depends on whether the query is blank.
                if (shown.isEmpty()) item {
                    Empty(if (q.isNotEmpty()) "Nothing matches that." else "Upload something first, then you can pick it.")
                }
            }

            // This button appears on both tabs whenever either id is set, and it only calls
            // onClear, leaving any closing of the sheet to the caller.
            if (currentSongId != null || currentAlbumId != null) item {
                Text(
                    "Remove pick",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier
                        .padding(start = 20.dp, top = 14.dp)
                        .clip(CircleShape)
                        .border(1.dp, MaterialTheme.colorScheme.error.copy(alpha = 0.5f), CircleShape)
                        .clickable(onClick = onClear)
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                )
            }
            // Breathing room at the very bottom of the sheet.
            item { Spacer(Modifier.height(20.dp)) }
        }
    }
}

/**
 * Shows one padded line of muted text in place of an empty list.
 */
@Composable
private fun Empty(text: String) {
    Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(horizontal = 20.dp, vertical = 20.dp))
}

/**
 * One selectable release or song row, with a circle on the right that
 * fills in and shows a check once this row is the chosen one.
 */
@Composable
private fun PickerRow(
    title: String,
    subtitle: String,
    artworkPath: String?,
    artworkUrlFor: (String) -> String,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    // The circle's fill eases in and out (~160ms) instead of snapping.
    val fillColor by animateColorAsState(if (isSelected) MaterialTheme.colorScheme.primary else Color.Transparent, tween(160), label = "pickRing")
    // A faint whole-row highlight on the chosen row.
    val rowFill = if (isSelected) MaterialTheme.colorScheme.onBackground.copy(alpha = 0.05f) else Color.Transparent
    // Because clickable comes before background and padding, the whole row, padding included, is
    // the tap target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .background(rowFill)
            .padding(horizontal = 20.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null path passes null to Artwork; otherwise artworkUrlFor turns the path into the
        // image URL.
        Artwork(artworkPath?.let(artworkUrlFor), 48.dp, shape = RoundedCornerShape(8.dp))
        Spacer(Modifier.width(14.dp))
        // The weight makes the text column take the width left over after the artwork and the
        // circle, so the circle stays at the right edge and a long title is cut off with an
        // ellipsis on one line.
        Column(Modifier.weight(1f)) {
            Text(title, color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        // When selected the outline turns transparent at once, while the fill colour animates in,
        // so a chosen row shows a solid circle and an unchosen row an empty outlined ring.
        Box(
            modifier = Modifier
                .size(24.dp)
                .clip(CircleShape)
                .background(fillColor)
                .border(1.5.dp, if (isSelected) Color.Transparent else MaterialTheme.colorScheme.outline, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The check is added or removed at once rather than animated, and it is drawn in
            // onPrimary so it shows against the primary fill.
            if (isSelected) {
                Icon(Icons.Filled.Check, contentDescription = "Your pick", tint = MaterialTheme.colorScheme.onPrimary, modifier = Modifier.size(15.dp))
            }
        }
    }
}
