/*
 * Shows the saved albums as a scrolling page that the user can switch between a two-column grid
 * and a list, and remembers the choice in SharedPreferences. SavedAlbumsScreen reads the stored
 * flag, flips it through a single remembered toggle and passes it to AnimatedContent, which draws
 * both layouts while the switch runs. Each album's cover and title get shared-element modifiers
 * keyed by album id, so the same album moves between its grid tile and its list row. AlbumTile and
 * AlbumRow draw one album each and get their subtitle from subtitle, and each one passes a tap
 * back through onOpenAlbum.
 */
package com.torrador.app.ui.library

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.BoundsTransform
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionLayout
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.torrador.app.album.Album
import com.torrador.app.ui.components.Artwork
import com.torrador.app.ui.components.pressScale
import com.torrador.app.ui.components.rememberPressInteractionSource
import com.torrador.app.ui.theme.rememberDisplayFamily

/**
 * Albums hub (saved library): a header with back + title/count + the grid/list [LayoutSwitch]
 * (persisted in SharedPreferences under "albums_as_grid"), a bare header (NO shuffle/play,
 * NO tabs). Grid = 2-col square covers; list = 60dp cover + album / "Artist · year" subtitle.
 * Tapping an album opens its detail.
 */
@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
fun SavedAlbumsScreen(
    albums: List<Album>,
    artworkUrlFor: (coverArtPath: String) -> String,
    onOpenAlbum: (Album) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Persist the grid/list state across rebuilds, seeded from its own "albums_as_grid" flag.
    val context = LocalContext.current
    // Remembered once per composition, so recomposition does not look up the preferences file
    // again; the same file and key are read on the next line and written in the toggle.
    val prefs = remember { context.getSharedPreferences("torrador_ui", android.content.Context.MODE_PRIVATE) }
    // On a first launch, with no stored key, the default of false opens the list layout.
    var asGrid by remember { mutableStateOf(prefs.getBoolean("albums_as_grid", false)) }
    // The lambda reads and writes the state behind asGrid rather than a copied Boolean, so keeping
    // one lambda for as long as prefs is unchanged still flips the current value each time.
    val toggleLayout = remember(prefs) {
        {
            // The state is flipped before it is stored, so the value written is the new layout;
            // apply() stores it in the background without blocking the click.
            asGrid = !asGrid
            prefs.edit().putBoolean("albums_as_grid", asGrid).apply()
        }
    }

    // The header, album covers and album titles are shared elements; the grid<->list flip
    // uses its own fade transition below.
    SharedTransitionLayout(modifier = modifier.fillMaxSize()) {
    // While the switch runs, both the old and the new layout are composed, and each gets its own
    // grid value. The exit fade ends at 160 ms, and the enter fade runs from 40 ms to 280 ms, so
    // the two overlap only briefly.
    AnimatedContent(
        targetState = asGrid,
        transitionSpec = {
            fadeIn(tween(240, delayMillis = 40)) togetherWith fadeOut(tween(160))
        },
        label = "albumsLayout",
    ) { grid ->
        // Shared-element modifiers for an album's cover and title, keyed by album id.
        val coverModifierFor: @Composable (String) -> Modifier = { key ->
            Modifier.sharedElement(
                rememberSharedContentState(key = "album-cover-$key"),
                animatedVisibilityScope = this@AnimatedContent,
                boundsTransform = BoundsTransform { _, _ -> spring(dampingRatio = 0.86f, stiffness = 380f) },
            )
        }
        // Uses sharedBounds with ScaleToBounds, so the title text is scaled into the moving bounds
        // instead of being laid out again at every frame; the cover uses sharedElement with the
        // same spring, damping 0.86 and stiffness 380.
        val titleModifierFor: @Composable (String) -> Modifier = { key ->
            Modifier.sharedBounds(
                rememberSharedContentState(key = "album-title-$key"),
                animatedVisibilityScope = this@AnimatedContent,
                boundsTransform = BoundsTransform { _, _ -> spring(dampingRatio = 0.86f, stiffness = 380f) },
                resizeMode = SharedTransitionScope.ResizeMode.ScaleToBounds(),
            )
        }
        // Album ids key the list items and the shared-element state, so each id must appear only
        // once in albums.
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // The whole header (back row + big title) is one shared element.
            item(key = "header") {
                // The header has the same key in both layouts, so it stays in place while the
                // content below it fades.
                Column(
                    modifier = Modifier.sharedElement(
                        rememberSharedContentState(key = "albums-header"),
                        animatedVisibilityScope = this@AnimatedContent,
                    ),
                ) {
                    // Back row; the layout toggle stays in the title row.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 4.dp, top = 8.dp, end = 16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) { IconButton(onClick = onBack) { AppIcon(AppIcons.Back, "Back") } }
                    // Lays out the title block and the switch on one row, aligned at the bottom,
                    // so the switch lines up with the count line.
                    Row(
                        modifier = Modifier
                            .padding(start = 20.dp, end = 12.dp, bottom = 14.dp),
                        verticalAlignment = Alignment.Bottom,
                    ) {
                        // Takes all the width the switch leaves, which pushes the switch to the
                        // end of the row.
                        Column(modifier = Modifier.weight(1f)) {
                            val displayFamily = rememberDisplayFamily()
                            Text(
                                "Albums",
                                color = MaterialTheme.colorScheme.onBackground,
                                fontSize = 32.sp,
                                fontWeight = FontWeight.Black,
                                fontFamily = displayFamily,
                                letterSpacing = (-0.5).sp,
                            )
                            // The count has three forms: 0 gives "Nothing saved yet", 1 gives "1
                            // album" and 5 gives "5 albums".
                            Text(
                                if (albums.isEmpty()) "Nothing saved yet"
                                else if (albums.size == 1) "1 album" else "${albums.size} albums",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                        // Grid/list switch bottom-aligned with the title; bare header -> NOT the shuffle FAB.
                        if (albums.isNotEmpty()) {
                            // Passes the opposite of this content's grid flag, so the switch shows
                            // the layout that this copy of the content is drawing, even during the
                            // fade.
                            LayoutSwitch(!grid, toggleLayout)
                        }
                    }
                }
            }
            // With no albums, chunked and items below add nothing, so this item is the only
            // content between the header and the end spacer.
            if (albums.isEmpty()) {
                item(key = "empty") { AlbumsEmptyState() }
            }

            // Uses the flag given to this content, not asGrid, so the outgoing copy keeps its old
            // layout until it has faded out.
            if (grid) {
                // 2-column grid of square covers.
                val rows = albums.chunked(2)
                // Row keys join the ids with the default ", " separator; for example, ids a and b
                // give "a, b". For 5 albums, chunked(2) gives rows of 2, 2 and 1.
                items(rows, key = { row -> row.joinToString { it.id } }) { row ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // Each tile is weighted 1f, so two tiles share the row width equally after
                        // the 12dp gap.
                        row.forEach { album ->
                            AlbumTile(
                                album = album,
                                artworkUrlFor = artworkUrlFor,
                                onClick = { onOpenAlbum(album) },
                                coverModifier = coverModifierFor(album.id),
                                titleModifier = titleModifierFor(album.id),
                                modifier = Modifier.weight(1f),
                            )
                        }
                        // Pad a lone cell so the tile keeps half width.
                        if (row.size == 1) Spacer(Modifier.weight(1f))
                    }
                }
            } else {
                // List rows: 60dp cover + album name + "Artist · year" subtitle.
                items(albums, key = { it.id }) { album ->
                    AlbumRow(
                        album = album,
                        artworkUrlFor = artworkUrlFor,
                        onClick = { onOpenAlbum(album) },
                        coverModifier = coverModifierFor(album.id),
                        titleModifier = titleModifierFor(album.id),
                        modifier = Modifier,
                    )
                }
            }
            // Inset fill for the mini-player + bottom nav.
            item(key = "end") { Spacer(Modifier.windowInsetsPadding(WindowInsets.navigationBars).height(110.dp)) }
        }
    }
    }
}

/**
 * A list row: 60dp cover + album name + secondary "Artist · year".
 * 14dp gap, 2dp subtitle gap.
 */
@Composable
internal fun AlbumRow(
    album: Album,
    artworkUrlFor: (String) -> String,
    onClick: () -> Unit,
    coverModifier: Modifier,
    titleModifier: Modifier,
    modifier: Modifier,
) {
    // The same interaction source drives both the click and pressScale, so the press effect
    // follows this row's touches; indication is null, so no ripple is drawn.
    val interactionSource = rememberPressInteractionSource()
    // clickable comes before padding, so the padded area around the content can also be tapped.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .pressScale(interactionSource)
            .padding(horizontal = 16.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // let calls artworkUrlFor only when coverPath is not null, so Artwork gets null for an
        // album without a cover.
        Artwork(
            album.coverPath?.let(artworkUrlFor),
            size = 60.dp,
            modifier = coverModifier, // album-cover morph (fills the list cover slot exactly).
            shape = RoundedCornerShape(8.dp),
        )
        // Sets the gap between the cover and the text column.
        Spacer(Modifier.width(14.dp))
        // weight(1f) limits the text column to the width that is left, so the one-line texts are
        // cut with an ellipsis instead of pushing the row wider.
        Column(modifier = Modifier.weight(1f)) {
            // Gets the same title key as the grid tile, so the title moves between the list and
            // the grid.
            Text(
                album.title,
                color = MaterialTheme.colorScheme.onBackground,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyLarge,
                modifier = titleModifier, // album-title morph to the detail header.
            )
            // Single ellipsized line.
            Text(
                subtitle(album),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(top = 2.dp),
            )
        }
    }
}

/** A grid tile: square cover + name + "Artist · year" subtitle. */
@Composable
internal fun AlbumTile(
    album: Album,
    artworkUrlFor: (String) -> String,
    onClick: () -> Unit,
    coverModifier: Modifier,
    titleModifier: Modifier,
    modifier: Modifier,
) {
    // Works like the press handling in AlbumRow: one source drives the click and the scale, with
    // no ripple.
    val interactionSource = rememberPressInteractionSource()
    // Has no padding of its own; the grid row gives the horizontal padding and the gap.
    Column(
        modifier = modifier
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .pressScale(interactionSource),
    ) {
        // Stays null when the album has no coverPath, and that chooses the branch below.
        val cover = album.coverPath?.let(artworkUrlFor)
        // Coil image when there is a cover; Artwork placeholder otherwise.
        Box(
            modifier = coverModifier // album-cover morph lives on the COVER, fills it exactly.
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(10.dp))
                .then(Modifier),
        ) {
            // With Crop, the image fills the square box and is trimmed to it, whatever its own
            // aspect ratio.
            if (cover != null) {
                AsyncImage(
                    model = cover,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize(),
                )
            } else {
                // This placeholder is given a fixed size of 160dp, while the box around it has the
                // width of the tile.
                Artwork(null, size = 160.dp, shape = RoundedCornerShape(10.dp))
            }
        }
        // The padding comes before titleModifier, so the shared bounds cover only the text and not
        // the 8dp gap above it.
        Text(
            album.title,
            color = MaterialTheme.colorScheme.onBackground,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier
                .padding(top = 8.dp)
                .then(titleModifier), // album-title morph to the detail header.
        )
        // Single ellipsized line.
        Text(
            subtitle(album),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/** "Artist · year" secondary line; a missing artist becomes an empty string. */
private fun subtitle(album: Album): String = buildString {
    // A missing artist or artist name adds nothing, so an album with only a date gives " · 2019".
    append(album.artist?.artistName.orEmpty())
    // take(4) keeps the first four characters, so "2019-03-01" gives "Artist · 2019". A shorter
    // value is kept whole, and a null date adds neither the separator nor a year.
    album.createdAt?.take(4)?.let { year -> append(" · ").append(year) }
}
