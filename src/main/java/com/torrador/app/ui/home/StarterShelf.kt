package com.torrador.app.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.torrador.app.album.releaseKindLabel
import com.torrador.app.browse.StarterItem
import com.torrador.app.song.SongWithArtist
import com.torrador.app.ui.components.AiBadge
import com.torrador.app.ui.components.Artwork
import com.torrador.app.ui.components.ExplicitBadge
import com.torrador.app.ui.components.PlayingBars

/** Rows stacked in each page of the shelf. */
private const val ROWS_PER_PAGE = 3

/**
 * A horizontally snapping shelf of pages, each a column of [StarterRow]s. A page
 * takes most of the shelf's width, so the next page peeks in from the side.
 */
@Composable
fun StarterShelf(
    items: List<StarterItem>,
    playingSongId: String?,
    isPlaying: Boolean,
    artworkUrlFor: (String) -> String,
    onPlay: (SongWithArtist) -> Unit,
    onOpenMenu: (SongWithArtist) -> Unit,
    /** Opens a record's detail screen; tapping a record row goes there rather than
     *  playing. */
    onOpenAlbum: (albumId: String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Pages are recomputed only when the items change, and flings snap to whole pages.
    val pages = remember(items) { paginate(items) }
    // The snap fling behavior reads this same state, so snapping follows this list's scroll
    // positions.
    val state = rememberLazyListState()
    LazyRow(
        modifier = modifier.fillMaxWidth(),
        state = state,
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        flingBehavior = rememberSnapFlingBehavior(lazyListState = state),
    ) {
        // The key is the first item's id, so it is unique only while item ids are. chunked never
        // yields an empty page, so first() always has an element.
        items(pages, key = { page -> "starter-page-${page.first().id}" }) { page ->
            // Each page takes 88% of the shelf's width so the next page peeks in.
            Column(
                modifier = Modifier.fillParentMaxWidth(fraction = 0.88f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // Within a page, records come before tracks, in the order paginate produced.
                for (item in page) {
                    when (item) {
                        is StarterItem.Track -> {
                            val song = item.song
                            // A null playingSongId never matches, so no row is highlighted.
                            val active = song.id == playingSongId
                            StarterRow(
                                title = song.title,
                                artworkPath = song.artworkPath,
                                isCurrent = active,
                                isPlaying = isPlaying && active,
                                onClick = { onPlay(song) },
                                artworkUrlFor = artworkUrlFor,
                                onOpenMenu = { onOpenMenu(song) },
                            ) {
                                // Badges come before the credit line, each followed by a 5dp gap.
                                if (song.isExplicit) {
                                    ExplicitBadge()
                                    Spacer(Modifier.width(5.dp))
                                }
                                if (song.isAi) {
                                    AiBadge()
                                    Spacer(Modifier.width(5.dp))
                                }
                                StarterSubtitle(song.creditLine)
                            }
                        }

                        is StarterItem.Record -> {
                            val album = item.album
                            // With onOpenMenu null, a record row has no menu, and its slot stays
                            // blank but keeps its width.
                            StarterRow(
                                title = album.title,
                                artworkPath = album.coverPath,
                                // A record is never "the track playing".
                                isCurrent = false,
                                isPlaying = false,
                                onClick = { onOpenAlbum(album.id) },
                                artworkUrlFor = artworkUrlFor,
                                onOpenMenu = null,
                            ) {
                                // listOfNotNull drops a missing kind label or artist, so no
                                // dangling separator is left. If both are missing, the subtitle is
                                // an empty string.
                                StarterSubtitle(
                                    listOfNotNull(
                                        releaseKindLabel(album.releaseKind),
                                        album.artist?.artistName,
                                    ).joinToString("  \u00B7  "),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Groups into full columns of [ROWS_PER_PAGE], records ahead of tracks.
 *
 * A leftover tail of 1–2 items is dropped, unless there aren't enough items for a
 * single full page.
 */
private fun paginate(items: List<StarterItem>): List<List<StarterItem>> {
    // sortedWith is stable, so the picker's own ranking survives within each class.
    val ordered =
        items.sortedWith(compareBy { it !is StarterItem.Record })
    // Rounds down to a multiple of ROWS_PER_PAGE. For 8 items: 8 - 8 % 3 = 6, giving two pages,
    // and the last two items are dropped.
    val whole = ordered.size - ordered.size % ROWS_PER_PAGE
    // This branch only applies with fewer than 3 items. 2 items make one short page, and no items
    // make no pages.
    val kept = if (whole < ROWS_PER_PAGE) ordered else ordered.take(whole)
    return kept.chunked(ROWS_PER_PAGE)
}

/**
 * A leading cover, a one-line title, and a [subtitle] row below it. The whole row
 * calls [onClick]; the trailing more button is shown only when [onOpenMenu] is given.
 */
@Composable
private fun StarterRow(
    artworkPath: String?,
    artworkUrlFor: (String) -> String,
    title: String,
    isCurrent: Boolean,
    isPlaying: Boolean,
    onClick: () -> Unit,
    onOpenMenu: (() -> Unit)?,
    subtitle: @Composable RowScope.() -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(6.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(contentAlignment = Alignment.Center) {
            // artworkUrlFor is called only for a non-null path. A missing path passes a null image
            // model.
            Artwork(
                url = artworkPath?.let(artworkUrlFor),
                size = 42.dp,
                shape = RoundedCornerShape(4.dp),
            )
            // Playing bars overlay the cover of the current track while it plays.
            if (isCurrent && isPlaying) {
                // This uses the same primary color as the current track's title.
                PlayingBars(color = MaterialTheme.colorScheme.primary)
            }
        }
        Spacer(Modifier.width(12.dp))
        // Weight gives the text whatever width the cover and menu slot leave. That keeps the menu
        // slot at the end and lets long titles ellipsize.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleSmall,
                color = if (isCurrent) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onBackground,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                subtitle()
            }
        }
        // The menu slot keeps its size even without a menu, so rows line up.
        Box(
            modifier = Modifier
                .size(34.dp)
                .clip(CircleShape)
                .then(if (onOpenMenu != null) Modifier.clickable(onClick = onOpenMenu) else Modifier),
            contentAlignment = Alignment.Center,
        ) {
            // With no menu the slot stays empty and has no click handler, so a tap there reaches
            // the row's own click.
            if (onOpenMenu != null) {
                Icon(
                    imageVector = Icons.Filled.MoreVert,
                    contentDescription = "More for $title",
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.size(20.dp),
                )
            }
        }
    }
}

/**
 * A muted one-line subtitle, ellipsized when too long.
 */
@Composable
private fun StarterSubtitle(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}
