/*
 * Builds an insights screen from a ManageMusicUiState as one scrolling LazyColumn. It shows a
 * header with a back button, then either a loading spinner or the range chips, three summary tiles
 * with change against the previous window, an optional trend chart card, and ranked lists of
 * tracks and collabs. MusicStatsScreen keeps no state of its own. A range tap goes out through
 * onSelectDays and only shows once new state comes back, and artwork paths become URLs through the
 * caller's artworkUrlFor. SummaryTile animates each number and its dimming from the values it
 * receives, while StatRow draws one ranked track.
 */
package com.torrador.app.ui.upload

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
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
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.torrador.app.song.formatPlayCount
import com.torrador.app.ui.components.Artwork
import com.torrador.app.ui.components.ChipSize
import com.torrador.app.ui.components.ChoiceChip
import com.torrador.app.ui.theme.AppShapes
import com.torrador.app.ui.theme.gainGreenDark
import com.torrador.app.ui.theme.gainGreenLight
import com.torrador.app.upload.ManageMusicUiState
import com.torrador.app.upload.TrackStat
import kotlin.math.round

/** "Insights" — 7 / 28 / 90-day meters with previous-window deltas + trend chart. */
private val INSIGHT_RANGES = listOf(7 to "7 days", 28 to "28 days", 90 to "90 days")

/**
 * Emits its sections in a fixed order: header, loading or range chips, tiles, chart, tracks,
 * collabs, then a spacer. Every visible value comes from state, so callers must push a new state
 * for any change to appear.
 */
@Composable
fun MusicStatsScreen(
    state: ManageMusicUiState,
    onSelectDays: (Int) -> Unit,
    artworkUrlFor: (String) -> String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Every section is an item of this single LazyColumn, so the header, the tiles and long track
    // lists all scroll together as one list.
    LazyColumn(modifier = modifier.fillMaxSize()) {
        item {
            Row(
                modifier =
                    Modifier.fillMaxWidth().padding(start = 4.dp, top = 4.dp, end = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack) {
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "Back",
                        tint = MaterialTheme.colorScheme.onBackground,
                    )
                }
                // weight(1f) gives the title column the width that is left after the back button,
                // with end padding keeping it off the edge.
                Column(Modifier.weight(1f)) {
                    Text(
                        "Insights",
                        style = MaterialTheme.typography.headlineSmall,
                        color = MaterialTheme.colorScheme.onBackground,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        "Track your music performance",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }

        // While loading, only the header and the spinner are added. return@LazyColumn leaves the
        // list-building lambda early, so no chips, tiles or lists are emitted until isLoading
        // turns false.
        if (state.isLoading) {
            item {
                Box(
                    modifier = Modifier.fillMaxWidth().padding(top = 60.dp),
                    contentAlignment = Alignment.Center,
                ) { CircularProgressIndicator(color = MaterialTheme.colorScheme.primary) }
            }
            return@LazyColumn
        }

        // Range selector chips.
        item {
            Row(
                modifier =
                    Modifier.fillMaxWidth().padding(start = 20.dp, top = 12.dp, end = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each pair in INSIGHT_RANGES becomes one chip, selected when state.insightDays
                // equals its day count. With insightDays = 28, only "28 days" is highlighted, and
                // tapping "90 days" calls onSelectDays(90).
                INSIGHT_RANGES.forEach { (days, label) ->
                    ChoiceChip(
                        label = label,
                        selected = state.insightDays == days,
                        onClick = { onSelectDays(days) },
                        size = ChipSize.Compact,
                    )
                }
            }
        }
        item {
            // ins is null until insights arrive. The tiles then receive a null value, which they
            // show as "—", and showChange = false, which hides their change line.
            val ins = state.insights
            Column(
                Modifier.fillMaxWidth().padding(start = 16.dp, top = 10.dp, end = 16.dp),
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The change figure comes from the insights object comparing the current
                    // window's plays with the previous window's. The icon lambda gets the tile's
                    // tint so the glyph matches the chip.
                    SummaryTile(
                        label = "Plays",
                        value = ins?.plays,
                        // During a range switch keep last values on screen (dimmed) instead
                        // of flashing "—".
                        stale = state.insightsStale,
                        changePercent = ins?.changePercent(ins.plays, ins.playsBefore),
                        showChange = ins != null,
                        modifier = Modifier.weight(1f),
                        icon = { tint -> PlayCountIcon(tint) },
                    )
                    // Same pattern as the Plays tile, using likes against likesBefore, with a
                    // heart icon sized like the play glyph.
                    SummaryTile(
                        label = "Likes",
                        value = ins?.likes,
                        stale = state.insightsStale,
                        changePercent = ins?.changePercent(ins.likes, ins.likesBefore),
                        showChange = ins != null,
                        modifier = Modifier.weight(1f),
                        icon = { tint ->
                            Icon(
                                Icons.Filled.Favorite,
                                null,
                                Modifier.size(15.dp),
                                tint
                            )
                        },
                    )
                    // Same pattern again for followers against followersBefore, so all three tiles
                    // share one layout and one colour rule.
                    SummaryTile(
                        label = "New followers",
                        value = ins?.followers,
                        stale = state.insightsStale,
                        changePercent = ins?.changePercent(ins.followers, ins.followersBefore),
                        showChange = ins != null,
                        modifier = Modifier.weight(1f),
                        icon = { tint ->
                            Icon(
                                Icons.Filled.People,
                                null,
                                Modifier.size(15.dp),
                                tint
                            )
                        },
                    )
                }
                // The caption appears only when insights exist, and it names the selected window,
                // for example "Compared with the previous 90 days".
                ins?.let {
                    Text(
                        "Compared with the previous ${state.insightDays} days",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(start = 2.dp, top = 8.dp),
                    )
                }
            }
        }
        // The chart card is added only when insights are present and their series has at least one
        // point. InsightsChart is therefore never handed an empty series from here.
        state.insights?.takeIf { it.series.isNotEmpty() }?.let { ins ->
            item {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, top = 14.dp, end = 16.dp)
                        .clip(AppShapes.card)
                        .background(MaterialTheme.colorScheme.surface)
                        .padding(horizontal = 12.dp, vertical = 12.dp),
                ) {
                    Text(
                        insightsChartTitle(ins.series),
                        style = MaterialTheme.typography.titleSmall,
                        color = MaterialTheme.colorScheme.onBackground,
                        fontWeight = FontWeight.Bold,
                    )
                    Spacer(Modifier.height(10.dp))
                    InsightsChart(ins.series, ins.peak)
                }
            }
        }

        // Per-track list beneath the insights.
        item {
            Text(
                "All tracks",
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = 20.dp, top = 18.dp, bottom = 4.dp),
            )
        }
        // An empty stats list shows a centred placeholder instead of rows. Collabs are handled
        // separately below and never count toward this check.
        if (state.stats.isEmpty()) {
            item {
                Text(
                    "No tracks uploaded yet.",
                    modifier = Modifier.fillMaxWidth().padding(32.dp),
                    textAlign = TextAlign.Center,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        } else {
            // Keying by song id keeps each row's identity across reorders. LazyColumn needs the
            // ids to be unique within stats. The rank is the list position plus one, so the first
            // stat shows 1.
            itemsIndexed(state.stats, key = { _, it -> it.song.id }) { index, stat ->
                StatRow(index + 1, stat, artworkUrlFor)
            }
        }

        // The whole collab section, including its heading and note, is left out when there are no
        // collab stats. No placeholder is shown for it.
        if (state.collabStats.isNotEmpty()) {
            item {
                Text(
                    "Collabs",
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(start = 20.dp, top = 18.dp, bottom = 4.dp),
                )
            }
            item {
                Text(
                    "Guest appearances don’t show in your insights above — view the other " +
                        "artist’s id so it’s never a blind spot.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
                )
            }
            // The "collab-" prefix keeps these keys distinct from the plain song-id keys above,
            // even if a song appears in both lists. Ranks restart at 1 for this list.
            itemsIndexed(state.collabStats, key = { _, it -> "collab-${it.song.id}" }) { i, stat ->
                StatRow(i + 1, stat, artworkUrlFor)
            }
        }
        // A trailing spacer leaves room below the last row, so it does not sit flush against the
        // bottom edge.
        item { Spacer(Modifier.height(16.dp)) }
    }
}

/**
 * Lays out one track: its rank, artwork, a title that takes the flexible width, and compact play
 * and like counts on the right.
 */
@Composable
private fun StatRow(rank: Int, stat: TrackStat, artworkUrlFor: (String) -> String) {
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 22dp width keeps artwork and titles aligned whether the rank has one digit or
        // two.
        Text(
            "$rank",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.width(22.dp),
            textAlign = TextAlign.Center,
        )
        // When artworkPath is null, artworkUrlFor is never called and Artwork receives null.
        Artwork(stat.song.artworkPath?.let(artworkUrlFor), 40.dp, shape = RoundedCornerShape(6.dp))
        Spacer(Modifier.width(12.dp))
        // weight(1f) with one line and an ellipsis lets a long title shrink and truncate, so the
        // counts to its right are always laid out in full.
        Text(
            stat.song.title,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onBackground,
            modifier = Modifier.weight(1f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.width(10.dp))
        // Compact play and like counts.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                Icons.Filled.PlayArrow,
                null,
                Modifier.size(13.dp),
                MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.width(3.dp))
            // The play count goes straight to formatPlayCount, so its display matches the play
            // count shown in the summary tiles.
            Text(
                formatPlayCount(stat.song.playCount),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onBackground,
                maxLines = 1,
            )
            Spacer(Modifier.width(10.dp))
            Icon(
                Icons.Filled.Favorite,
                null,
                Modifier.size(12.dp),
                MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.width(3.dp))
            // Likes are widened to Long so they can share the same formatPlayCount formatting as
            // plays.
            Text(
                formatPlayCount(stat.likes.toLong()),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
            )
        }
    }
}

// ── Helpers ──────────────────────────────────────────────────────────────────

@Composable
private fun SummaryTile(
    label: String,
    value: Long?,
    // Dims the value text.
    stale: Boolean = false,
    changePercent: Int?,
    showChange: Boolean,
    modifier: Modifier = Modifier,
    icon: @Composable (Color) -> Unit,
) {
    // Renders one metric card. A null value shows "—", stale dims the number, and the sign of
    // changePercent picks the arrow and colour. The change line is drawn only when showChange is
    // true.
    Column(
        modifier =
            modifier
                .clip(AppShapes.card)
                .background(MaterialTheme.colorScheme.surface)
                .padding(horizontal = 10.dp, vertical = 11.dp),
    ) {
        // Monochrome icon chip.
        Box(
            modifier =
                Modifier
                    .size(24.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.14f)),
            contentAlignment = Alignment.Center,
        ) {
            // The icon lambda receives onSurfaceVariant as its tint, so every caller's glyph keeps
            // the chip monochrome.
            icon(MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Spacer(Modifier.height(8.dp))
        // Animate the number towards its new value.
        val animatedValue by animateFloatAsState(
            targetValue = (value ?: 0L).toFloat(),
            animationSpec = tween(520, easing = FastOutSlowInEasing),
            label = "statValue",
        )
        // Only the number fades, to 0.45 alpha over 180 ms while stale. The label and the change
        // line keep full colour.
        val dim by animateFloatAsState(
            targetValue = if (stale) 0.45f else 1f,
            animationSpec = tween(180),
            label = "statDim",
        )
        // animatedValue is a Float, so it is rounded before formatting. Because a null value
        // targets 0, the first real value counts up from 0; for example, 0 → 1200 takes 520 ms.
        Text(
            if (value == null) "—" else formatPlayCount(round(animatedValue).toLong()),
            style = MaterialTheme.typography.titleLarge,
            color = MaterialTheme.colorScheme.onBackground.copy(alpha = dim),
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
        Text(
            label,
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
        )
        // With showChange true but changePercent null, the line reads "—". With showChange false,
        // the line is omitted entirely.
        if (showChange) {
            // A positive change gets an up arrow and a negative one a down arrow with its sign
            // dropped, so 12 → "↑ 12%", -5 → "↓ 5%" and 0 → "0%".
            val text = changePercent?.let {
                when {
                    it > 0 -> "↑ $it%"
                    it < 0 -> "↓ ${-it}%"
                    else -> "0%"
                }
            } ?: "—"
            // Green follows the active scheme; neutral when there is no change.
            val onLight =
                MaterialTheme.colorScheme.background.luminance() > 0.5f
            // A null or zero change uses the neutral colour. A gain picks gainGreenLight when the
            // background luminance is above 0.5, else gainGreenDark. A decline uses the scheme's
            // primary colour.
            val tint = when {
                changePercent == null || changePercent == 0 ->
                    MaterialTheme.colorScheme.onSurfaceVariant
                changePercent > 0 ->
                    if (onLight) gainGreenLight else gainGreenDark
                else -> MaterialTheme.colorScheme.primary
            }
            Text(
                text,
                style = MaterialTheme.typography.labelMedium,
                color = tint,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                modifier = Modifier.padding(top = 6.dp),
            )
        }
    }
}

// Monochrome play glyph.
@Composable
internal fun PlayCountIcon(tint: Color) {
    // This is internal rather than private, so other files in the module can reuse the 15dp play
    // glyph that matches the tiles' other icons.
    Icon(Icons.Filled.PlayArrow, null, Modifier.size(15.dp), tint)
}
