/*
 * Renders the Top 100 chart screen as one lazy list: a header with back, badge, title and
 * play/shuffle controls, one row per song ranked by its list position, then footer space.
 * TopChartsScreen works out whether the playing song belongs to this chart and hands that to
 * ChartHeader, so the big button either toggles playback or starts the whole chart. WEEKLY_LAYOUT
 * picks between WeeklyColumnsHeader with WeeklyChartRow and rows built by chartRowContent around
 * SongListItem. Both row kinds look up the previous rank and weekly plays by song id. User actions
 * are passed up through the callback parameters.
 */
package com.torrador.app.ui.home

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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrador.app.song.SongWithArtist
import com.torrador.app.ui.components.Artwork
import com.torrador.app.ui.song.SongListItem
import com.torrador.app.ui.components.PauseIcon
import com.torrador.app.ui.components.RankMove
import com.torrador.app.ui.components.ShuffleIcon
import com.torrador.app.ui.components.medalColor
import com.torrador.app.ui.components.pressScale
import com.torrador.app.ui.components.rememberPressInteractionSource
import com.torrador.app.ui.theme.deepRed
import com.torrador.app.ui.theme.deepRedBright
import com.torrador.app.ui.theme.rememberDisplayFamily

// The numbered "Top 100" ranking.
// Switches the board to the weekly layout: a column header and, per row, the
// rank move and the play count of the last 7 days.
private const val WEEKLY_LAYOUT = false

@Composable
fun TopChartsScreen(
    songs: List<SongWithArtist>,
    previousRanks: Map<String, Int>,
    // Play counts over the last 7 days, keyed by song id (read by the weekly layout).
    weeklyPlays: Map<String, Long> = emptyMap(),
    playingSongId: String?,
    isPlaying: Boolean,
    likedSongIds: Set<String>,
    artworkUrlFor: (String) -> String,
    onPlay: (SongWithArtist) -> Unit,
    onPlayAll: () -> Unit,
    onShuffle: () -> Unit,
    onTogglePlayback: () -> Unit,
    onToggleLike: (String) -> Unit,
    onOpenMenu: (SongWithArtist) -> Unit,
    onOpenCredits: (SongWithArtist) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // This scans the whole list, so it is true only when the playing id belongs to this chart. For
    // example, with playingSongId "x" and no song "x" in songs, the header shows play rather than
    // pause, and a tap calls onPlayAll instead of onTogglePlayback.
    val playingInList = playingSongId != null && songs.any { it.id == playingSongId }
    LazyColumn(modifier.fillMaxSize()) {
        // The header is always the first item, even when songs is empty, so the back button stays
        // reachable.
        item {
            // While a song of this chart is playing, the play button toggles playback.
            ChartHeader(
                count = songs.size,
                showsPause = playingInList && isPlaying,
                canPlay = songs.isNotEmpty(),
                onPlay = { if (playingInList) onTogglePlayback() else onPlayAll() },
                onShuffle = onShuffle,
                onBack = onBack,
            )
        }
        if (songs.isEmpty()) item {}
        // WEEKLY_LAYOUT is a compile-time constant set to false above, so the else branch is the
        // one that renders.
        if (WEEKLY_LAYOUT) {
            item { WeeklyColumnsHeader() }
            // Keys are song ids, and LazyColumn requires item keys to be unique, so a song id
            // appearing twice in songs would fail here. The rank is index + 1, so index 0 shows as
            // rank 1.
            itemsIndexed(
                songs,
                key = { _, song -> song.id },
            ) { i, song ->
                WeeklyChartRow(
                    rank = i + 1,
                    song = song,
                    previousRank = previousRanks[song.id],
                    plays = weeklyPlays[song.id] ?: 0L,
                    artworkUrlFor = artworkUrlFor,
                    isCurrent = song.id == playingSongId,
                    isPlaying = isPlaying && song.id == playingSongId,
                    onPlay = { onPlay(song) },
                    onOpenMenu = { onOpenMenu(song) },
                )
            }
        } else itemsIndexed(
            songs,
            key = { _, song -> song.id },
        ) { index, song ->
            chartRowContent(
                songs, playingSongId, isPlaying, likedSongIds, weeklyPlays, artworkUrlFor,
                onPlay, onToggleLike, onOpenCredits, onOpenMenu, previousRanks,
            )(index, song)
        }
        // Footer spacing below the last row.
        item { Spacer(Modifier.height(48.dp)) }
    }
}

/**
 * The caller computes showsPause and canPlay, so this header makes no decision about playback
 * itself.
 */
@Composable
private fun ChartHeader(
    count: Int,
    showsPause: Boolean,
    canPlay: Boolean,
    onPlay: () -> Unit,
    onShuffle: () -> Unit,
    onBack: () -> Unit,
) {
    // The gradient runs from a dark red down into the theme background, so the header blends into
    // the list below it.
    Column(
        Modifier.fillMaxWidth()
            .background(Brush.verticalGradient(
                listOf(Color(0xFF5A0B0B), MaterialTheme.colorScheme.background),
            ))
            .padding(bottom = 4.dp),
    ) {
        // Back button.
        Box(
            Modifier.padding(start = 12.dp, top = 8.dp).size(36.dp)
                .clip(CircleShape)
                .background(Color.Black.copy(alpha = 0.32f))
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            // The "Back" content description gives screen readers a label for the otherwise
            // icon-only control.
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back",
                modifier = Modifier.size(18.dp), tint = Color.White,
            )
        }
        // Cover-style "100" badge.
        Box(
            Modifier.padding(top = 6.dp).align(Alignment.CenterHorizontally)
                .size(196.dp)
                .shadow(24.dp, RoundedCornerShape(10.dp))
                .clip(RoundedCornerShape(10.dp))
                .background(Brush.linearGradient(listOf(Color(0xFF5E0404), deepRedBright))),
            contentAlignment = Alignment.Center,
        ) {
            // The negative letter spacing tightens the large 62sp digits to fit the 196dp badge.
            Text(
                "100", color = Color.White,
                fontSize = 62.sp, fontWeight = FontWeight.Black,
                fontFamily = rememberDisplayFamily(),
                letterSpacing = (-3).sp,
            )
        }
        // The 20dp side insets here match the start padding of the play/shuffle row below, so both
        // line up.
        Column(Modifier.padding(start = 20.dp, top = 20.dp, end = 20.dp)) {
            Text("Chart", color = Color.White, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
            Text("Top 100", color = Color.White, fontSize = 42.sp, fontWeight = FontWeight.Black, fontFamily = rememberDisplayFamily(), letterSpacing = (-1.5).sp, lineHeight = 44.sp, modifier = Modifier.padding(top = 2.dp))
            Text(
                "The most played on Torrador this week",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 8.dp),
            )
        }
        // Play + shuffle. Play shows as pause while this chart is what's playing.
        Row(
            modifier = Modifier.padding(start = 20.dp, top = 18.dp, end = 20.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(18.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The same interaction source feeds both clickable and pressScale, so a press drives
            // the scale effect. Because indication is null, the default ripple is replaced by that
            // effect.
            val source = rememberPressInteractionSource()
            // When canPlay is false, as with an empty chart, the button still draws but ignores
            // taps.
            Box(
                Modifier
                    .size(56.dp)
                    .shadow(14.dp, CircleShape, ambientColor = deepRed, spotColor = deepRed)
                    .clip(CircleShape)
                    .background(deepRed)
                    .clickable(interactionSource = source, indication = null, enabled = canPlay, onClick = onPlay)
                    .pressScale(source),
                contentAlignment = Alignment.Center,
            ) {
                // The pause glyph is drawn at 22dp and the play arrow at 28dp inside the same 56dp
                // circle.
                if (showsPause) PauseIcon(Color.White, Modifier.size(22.dp))
                else Icon(
                    Icons.Filled.PlayArrow, contentDescription = "Play the chart",
                    modifier = Modifier.size(28.dp), tint = Color.White,
                )
            }
            // Shuffle uses the same canPlay flag as play, so both are inert when the list is
            // empty.
            Box(
                Modifier.size(40.dp)
                    .clip(CircleShape)
                    .clickable(enabled = canPlay, onClick = onShuffle),
                contentAlignment = Alignment.Center,
            ) {
                ShuffleIcon(
                    MaterialTheme.colorScheme.onSurfaceVariant,
                    Modifier.size(24.dp),
                    "Shuffle the chart",
                )
            }
        }
    }
}

// WEEKLY_LAYOUT support: column labels over the rank, title and play-count columns.
@Composable
private fun WeeklyColumnsHeader() {
    // The labels, a 1dp divider, and a 4dp gap sit above the first weekly row.
    Column {
        // The end padding keeps "Plays" over the count rather than the menu button.
        Row(
            Modifier.fillMaxWidth().padding(start = 14.dp, top = 6.dp, end = 52.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 14dp start padding, 30dp width, and 10dp spacer mirror WeeklyChartRow's start
            // padding, rank column, and first spacer, so "#" sits centred over the rank numbers.
            Text("#", modifier = Modifier.width(30.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium, textAlign = TextAlign.Center)
            Spacer(Modifier.width(10.dp))
            // The weight takes all remaining width, which pushes the plays label to the end of the
            // row.
            Text("Title", modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
            Text("Plays \u00b7 last 7 days", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium, textAlign = TextAlign.End)
        }
        // This is a hairline divider drawn from the outline color at 35% alpha, inset 14dp on both
        // sides.
        Box(Modifier.fillMaxWidth().padding(horizontal = 14.dp).height(1.dp).background(MaterialTheme.colorScheme.outline.copy(alpha = 0.35f)))
        Spacer(Modifier.height(4.dp))
    }
}

@Composable
private fun WeeklyChartRow(
    rank: Int,
    song: SongWithArtist,
    previousRank: Int?,
    plays: Long,
    artworkUrlFor: (String) -> String,
    isCurrent: Boolean,
    isPlaying: Boolean,
    onPlay: () -> Unit,
    onOpenMenu: () -> Unit,
) {
    // The clickable comes before the padding, so the padded area also responds to taps and calls
    // onPlay.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onPlay)
            .padding(start = 14.dp, top = 6.dp, end = 4.dp, bottom = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // This 30dp column holds the rank number with the rank move below it.
        Column(
            Modifier.width(30.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Ranks 1 to 3 use 18sp and all others 16sp, the same split as the i < 3 test in
            // chartRowContent.
            Text(
                // Top ranks get a medal color, the rest onSurfaceVariant.
                rank.toString(), color = medalColor(rank) ?: MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = if (rank <= 3) 18.sp else 16.sp, fontWeight = FontWeight.Black, fontFamily = rememberDisplayFamily(),
                textAlign = TextAlign.Center, maxLines = 1,
            )
            // Rank change since the previous snapshot.
            RankMove(rank, previousRank, releasedAt = song.releaseAt ?: song.createdAt)
        }
        Spacer(Modifier.width(10.dp))
        // The overlay is drawn after the artwork in the same Box, so it lies on top of it.
        Box(contentAlignment = Alignment.Center) {
            // When artworkPath is null, let is skipped and Artwork receives null instead of a URL.
            Artwork(song.artworkPath?.let(artworkUrlFor), 48.dp)
            if (isCurrent) {
                // The overlay is 48dp, the same size as the artwork, with rounded corners and 45%
                // black, so the play state reads over any cover.
                Box(
                    Modifier.size(48.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color.Black.copy(alpha = 0.45f)),
                    contentAlignment = Alignment.Center,
                ) {
                    // The icon is decorative with a null content description; the whole row is
                    // already the click target.
                    if (isPlaying) PauseIcon(Color.White, Modifier.size(15.dp))
                    else Icon(Icons.Filled.PlayArrow, contentDescription = null, modifier = Modifier.size(20.dp), tint = Color.White)
                }
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            // The title of the current song is drawn in the primary color so it stands out from
            // the other rows.
            Text(
                song.title,
                color = if (isCurrent) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.titleSmall, overflow = TextOverflow.Ellipsis, maxLines = 1,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The small "E" badge is drawn in inverted colors and only for songs flagged
                // explicit, followed by a 5dp gap.
                if (song.isExplicit) {
                    Text(
                        "E", modifier = Modifier.clip(RoundedCornerShape(2.dp)).background(MaterialTheme.colorScheme.onSurfaceVariant).padding(horizontal = 4.dp),
                        color = MaterialTheme.colorScheme.background, fontSize = 9.sp, fontWeight = FontWeight.Bold,
                    )
                    Spacer(Modifier.width(5.dp))
                }
                // The credit line is limited to one line and ellipsized, so long credits never
                // push the row taller.
                Text(song.creditLine, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall, overflow = TextOverflow.Ellipsis, maxLines = 1)
            }
        }
        Spacer(Modifier.width(10.dp))
        // Weekly play count, with the duration below it when known.
        Column(horizontalAlignment = Alignment.End) {
            // "%,d" adds the default locale's grouping separator; for example, 12345 plays shows
            // as "12,345" in an English locale.
            Text(
                String.format("%,d", plays),
                color = MaterialTheme.colorScheme.onBackground,
                fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium, maxLines = 1,
            )
            // A null or non-positive duration shows no second line. For example, 215000 ms becomes
            // 215000 / 60000 = 3 minutes and (215000 / 1000) % 60 = 35 seconds, giving "3:35".
            song.durationMs?.takeIf { it > 0 }?.let { d ->
                Text(
                    String.format("%d:%02d", d / 60_000, d / 1_000 % 60),
                    color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall,
                )
            }
        }
        IconButton(onClick = onOpenMenu) {
        }
    }
}

/**
 * One row of the chart at index i: the rank (one-based, in list order) with its move since last
 * week, then the song with its plays of this week.
 */
private fun chartRowContent(
    items: List<SongWithArtist>,
    playingSongId: String?,
    isPlaying: Boolean,
    likedSongIds: Set<String>,
    weeklyPlays: Map<String, Long>,
    artworkUrlFor: (String) -> String,
    onPlay: (SongWithArtist) -> Unit,
    onToggleLike: (String) -> Unit,
    onOpenCredits: (SongWithArtist) -> Unit,
    onOpenMenu: (SongWithArtist) -> Unit,
    previousRanks: Map<String, Int>,
): @Composable (Int, SongWithArtist) -> Unit = { i, song ->
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Padding is applied before width, so the column spans 44dp: a 14dp inset plus a 30dp area
        // for the rank.
        Column(
            modifier = Modifier.padding(start = 14.dp).width(30.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The first three ranks (i < 3) get the larger 18sp size.
            val rank = i + 1
            // When medalColor gives null for a rank, the number falls back to onSurfaceVariant.
            Text(
                rank.toString(),
                color = medalColor(rank) ?: MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = if (i < 3) 18.sp else 16.sp,
                fontWeight = FontWeight.Black,
                fontFamily = rememberDisplayFamily(),
                textAlign = TextAlign.Center,
                maxLines = 1,
            )
            // A song with no entry in previousRanks passes null, and the release time falls back
            // to createdAt when releaseAt is null.
            RankMove(rank, previousRanks[song.id], releasedAt = song.releaseAt ?: song.createdAt)
        }
        // The weight gives SongListItem all the row width left after the rank column, and each
        // callback is bound to this row's song.
        SongListItem(
            song = song,
            artworkUrlFor = artworkUrlFor,
            isCurrent = song.id == playingSongId,
            isPlaying = song.id == playingSongId && isPlaying,
            isLiked = song.id in likedSongIds,
            onPlay = { onPlay(song) },
            onToggleLike = { onToggleLike(song.id) },
            modifier = Modifier.weight(1f),
            onOpenCredits = { onOpenCredits(song) },
            onOpenMenu = { onOpenMenu(song) },
            weeklyPlays = weeklyPlays[song.id] ?: 0L,
        )
    }
}
