/*
 * Builds the listener-profile cards and tiles in Compose. TasteCards filters the stats first, then
 * shows the sound card only when genres remain, and the top-artist and week cards side by side
 * only when their data exists. The two side cards share a row whose intrinsic height makes them
 * equally tall. Genre colours are picked by list position, so each bar segment and its legend
 * swatch share a colour. The share bar, the minute counter and the equaliser animate on their own;
 * formatMinutes gives the top-artist card and the ranked tiles the same duration text.
 */
package com.torrador.app.ui.artist

import android.os.Build
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.torrador.app.profile.GenreShare
import com.torrador.app.profile.ListenerStats
import com.torrador.app.song.ArtistSummary
import com.torrador.app.song.SongWithArtist
import com.torrador.app.ui.components.Artwork
import com.torrador.app.ui.components.PauseIcon
import com.torrador.app.ui.components.rememberArtworkColor
import com.torrador.app.ui.theme.AppShapes
import com.torrador.app.ui.theme.deepRed
import com.torrador.app.ui.theme.deepRedBright
import com.torrador.app.ui.theme.rememberDisplayFamily
import com.torrador.app.ui.theme.rememberMonoFamily
import kotlin.math.roundToInt

// ❀.✿✽.✿❀.--- Colours for the top genres, by rank; the share bar and its legend use the same slot.
private val GenreColours = listOf(
    Color(0xFFC4241C), Color(0xFF1B5CF2), Color(0xFF8322F0),
    Color(0xFF00A88C), Color(0xFFF2700F), Color(0xFFEE1D6B),
)

/** Listener taste as cards: their sound, top artist and listening this week. */
@Composable
fun TasteCards(
    stats: ListenerStats,
    topArtist: ArtistSummary?,
    topArtistPlays: Long,
    topArtistMinutes: Long,
    memberSince: String?,
    isOwner: Boolean,
    artistImageUrlFor: (String) -> String,
    onOpenArtist: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Blank genres are dropped before the limit, so the cap counts only kept genres. Capping at
    // the palette size keeps GenreColours[i] in range in SoundCard: with eight genres, one of them
    // blank, the first six non-blank ones are shown.
    val genres = stats.topGenres.filter { it.genre.isNotBlank() }.take(GenreColours.size)
    // Zero or negative minutes become null, so an empty week hides the week card rather than
    // showing "0min".
    val week = stats.minutesThisWeek?.takeIf { it > 0 }
    Column(
        modifier.fillMaxWidth().padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // SoundCard reads genres.first(), so it may only be composed with a non-empty list, which
        // this check ensures.
        if (genres.isNotEmpty()) SoundCard(genres, isOwner)
        // Skipping the row when both cards are absent avoids an empty row that would still take
        // spacing in the column.
        if (topArtist != null || week != null) {
            // The IntrinsicSize.Min height, together with fillMaxHeight on each child, makes both
            // cards match the taller one. When only one card is present, its weight of 1 gives it
            // the full width.
            Row(
                Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                if (topArtist != null) {
                    TopArtistCard(
                        topArtist, topArtistPlays, topArtistMinutes,
                        topArtist.avatarPath?.let(artistImageUrlFor),
                        { onOpenArtist(topArtist.id) },
                        Modifier.weight(1f).fillMaxHeight(),
                    )
                }
                if (week != null) WeekCard(week, memberSince, Modifier.weight(1f).fillMaxHeight())
            }
        }
    }
}

/**
 * Small single-line heading shared by all three taste cards. It is upper-cased here, so callers
 * pass ordinary text.
 */
@Composable
private fun CardLabel(text: String, color: Color) {
    Text(
        text.uppercase(),
        color = color, fontSize = 11.sp, fontFamily = rememberMonoFamily(), letterSpacing = 1.sp,
        maxLines = 1,
    )
}

@Composable
private fun SoundCard(genres: List<GenreShare>, isOwner: Boolean) {
    // Percentages are shares of the displayed genres only, not of all listening. The floor of 1
    // prevents division by zero when every kept genre has zero plays.
    val total = genres.sumOf { it.plays }.coerceAtLeast(1)
    val soft = MaterialTheme.colorScheme.onSurfaceVariant
    // ❀.✿✽.✿❀.--- The share bar grows in from the left when first shown.
    val growth = remember { Animatable(0f) }
    // Keyed on Unit, so the bar grows once when the card enters composition and does not replay
    // when the genres change.
    LaunchedEffect(Unit) { growth.animateTo(1f, tween(900, easing = FastOutSlowInEasing)) }
    Column(
        Modifier
            .fillMaxWidth()
            .clip(AppShapes.card)
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        CardLabel(if (isOwner) "Your sound" else "Their sound", soft)
        Text(
            buildAnnotatedString {
                append("Mostly ")
                // The headline names whichever genre comes first in the filtered list.
                withStyle(SpanStyle(color = deepRedBright)) { append(genres.first().genre) }
            },
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = 21.sp, fontFamily = rememberDisplayFamily(), letterSpacing = (-0.3).sp,
            lineHeight = 24.sp, maxLines = 2, overflow = TextOverflow.Ellipsis,
        )
        Row(
            Modifier
                .padding(top = 4.dp, bottom = 4.dp)
                .fillMaxWidth()
                .height(12.dp)
                .graphicsLayer {
                    scaleX = growth.value
                    transformOrigin = TransformOrigin(0f, 0.5f)
                },
            horizontalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            genres.forEachIndexed { i, g ->
                Box(
                    Modifier
                        .weight(g.plays.toFloat().coerceAtLeast(total * 0.03f))
                        .fillMaxHeight()
                        .clip(RoundedCornerShape(3.dp))
                        .background(GenreColours[i]),
                )
            }
        }
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            genres.forEachIndexed { i, g ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        Modifier
                            .size(9.dp)
                            .clip(RoundedCornerShape(2.dp))
                            .background(GenreColours[i]),
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(
                        g.genre, style = MaterialTheme.typography.labelLarge,
                        color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                    )
                    Spacer(Modifier.width(5.dp))
                    // Integer division truncates, so 333 of 1000 shows "33%" and the legend can
                    // add up to less than 100. Floored segments can also look wider than their
                    // percentage.
                    Text(
                        "${g.plays * 100 / total}%", style = MaterialTheme.typography.labelLarge, color = soft,
                        maxLines = 1,
                    )
                }
            }
        }
        // The period caption is fixed text and is not derived from the stats passed in.
        Text(
            "Last 90 days", color = soft.copy(alpha = 0.7f), style = MaterialTheme.typography.labelSmall,
            modifier = Modifier.padding(top = 4.dp),
        )
    }
}

@Composable
private fun TopArtistCard(
    artist: ArtistSummary,
    plays: Long,
    minutes: Long,
    imageUrl: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // ❀.✿✽.✿❀.--- Accent sampled from the portrait, an enlarged blurred copy behind it (API 31+),
    // and a dark scrim on top.
    val tint = rememberArtworkColor(imageUrl, Color(0xFF2A1A1A))
    // Layers stack in child order: the sampled tint as background, then the blurred portrait, then
    // the scrim, then the text column. The whole card is the click target.
    Box(
        modifier
            .heightIn(min = 196.dp)
            .clip(AppShapes.card)
            .background(tint)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart,
    ) {
        // Modifier.blur only takes effect from Android 12 (API 31), so older devices show just the
        // tint. Scaling by 1.4 pushes the blur's faded edges outside the clipped card.
        if (imageUrl != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AsyncImage(
                model = imageUrl,
                contentDescription = null,
                modifier = Modifier
                    .matchParentSize()
                    .graphicsLayer { scaleX = 1.4f; scaleY = 1.4f }
                    .blur(30.dp),
                contentScale = ContentScale.Crop,
            )
        }
        // The dark gradient keeps the white label, name and stats readable over any portrait or
        // tint.
        Box(
            Modifier.matchParentSize().background(
                Brush.verticalGradient(
                    listOf(Color.Black.copy(alpha = 0.35f), Color.Black.copy(alpha = 0.7f))
                )
            )
        )
        Column(Modifier.padding(16.dp)) {
            CardLabel("No. 1 artist", Color.White.copy(alpha = 0.75f))
            Spacer(Modifier.height(12.dp))
            // Shadow comes before clip so it is drawn outside the circle rather than cut off by
            // it. The translucent background shows while the image loads.
            Box(
                Modifier
                    .size(64.dp)
                    .shadow(12.dp, CircleShape)
                    .clip(CircleShape)
                    .background(Color.Black.copy(alpha = 0.3f))
                    .border(2.dp, Color.White.copy(alpha = 0.2f), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                if (imageUrl != null) {
                    AsyncImage(
                        model = imageUrl,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    // Placeholder shown when there is no portrait URL.
                    Icon(
                        Icons.Filled.Person, null,
                        tint = Color.White.copy(alpha = 0.7f), modifier = Modifier.size(26.dp),
                    )
                }
            }
            Spacer(Modifier.height(10.dp))
            Text(
                artist.artistName,
                color = Color.White, fontSize = 20.sp, fontFamily = rememberDisplayFamily(),
                letterSpacing = (-0.3).sp, lineHeight = 22.sp,
                maxLines = 2, overflow = TextOverflow.Ellipsis,
            )
            // Each part of the stats line is included only when positive, and the line is dropped
            // if both are zero. Plays 1 and minutes 0 give "1 play"; plays 12 and minutes 95 give
            // "12 plays · 1h 35m".
            if (plays > 0 || minutes > 0) {
                val line = listOfNotNull(
                    plays.takeIf { it > 0 }?.let { "$it play${if (it == 1L) "" else "s"}" },
                    minutes.takeIf { it > 0 }?.let(::formatMinutes),
                ).joinToString(" · ")
                Text(
                    line, color = Color.White.copy(alpha = 0.75f), style = MaterialTheme.typography.labelMedium,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
        }
    }
}

@Composable
private fun WeekCard(minutes: Long, memberSince: String?, modifier: Modifier = Modifier) {
    val soft = MaterialTheme.colorScheme.onSurfaceVariant
    // ❀.✿✽.✿❀.--- The minute total counts up on entry and eases forward when it updates.
    val shown = remember { Animatable(0f) }
    // Keyed on minutes, so the first entry counts up from 0. A later value animates from the
    // currently shown number, not from zero.
    LaunchedEffect(minutes) {
        shown.animateTo(minutes.toFloat(), tween(1100, easing = FastOutSlowInEasing))
    }
    // Hours and minutes are recomputed from the animated value every frame. A shown value of 125.4
    // rounds to 125, which displays as "2h 5min".
    val live = shown.value.roundToInt()
    val hours = live / 60
    val mins = live % 60
    Box(
        modifier
            .heightIn(min = 196.dp)
            .clip(AppShapes.card)
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f))
            .background(
                Brush.linearGradient(
                    0f to deepRed.copy(alpha = 0.35f),
                    0.6f to deepRed.copy(alpha = 0.05f),
                )
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // ❀.✿✽.✿❀.--- A small equaliser animates in the bottom-end corner.
        EqualiserBars(Modifier.align(Alignment.BottomEnd).padding(end = 16.dp, bottom = 14.dp))
        // Filling the height lets the weighted spacer below push the member line to the card's
        // bottom edge.
        Column(Modifier.fillMaxHeight().padding(16.dp)) {
            CardLabel("This week", soft)
            Spacer(Modifier.height(10.dp))
            Text(
                buildAnnotatedString {
                    // Below 60 minutes the hours part is left out, so 45 reads "45min" rather than
                    // "0h 45min".
                    if (hours > 0) {
                        append("$hours"); withStyle(SpanStyle(fontSize = 14.sp, color = soft, letterSpacing = 0.sp)) { append("h ") }
                    }
                    append("${mins}"); withStyle(SpanStyle(fontSize = 14.sp, color = soft, letterSpacing = 0.sp)) { append("min") }
                },
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = if (minutes >= 600) 28.sp else 34.sp,
                fontFamily = rememberDisplayFamily(), letterSpacing = (-0.8).sp,
                softWrap = false, maxLines = 1,
            )
            Text(
                "of listening on Torrador", color = soft, style = MaterialTheme.typography.labelMedium,
                modifier = Modifier.padding(top = 4.dp),
            )
            Spacer(Modifier.weight(1f))
            // The member line is shown only when a date string is given.
            if (memberSince != null) {
                Text(
                    "Listening since $memberSince", color = soft.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.labelSmall,
                    modifier = Modifier.padding(top = 10.dp),
                )
            }
        }
    }
}

/** Seven bars pulsing out of phase in deep red, like a small equaliser. */
@Composable
private fun EqualiserBars(modifier: Modifier = Modifier) {
    // All bars share one infinite transition, so they stay in step with each other apart from
    // their offsets.
    val transition = rememberInfiniteTransition(label = "eq")
    Row(
        modifier.height(40.dp).graphicsLayer { alpha = 0.5f },
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        // Each bar starts 170 ms after the previous one. With a 550 ms tween that reverses, one
        // full cycle lasts 1100 ms, so the start offsets keep neighbouring bars out of phase.
        // Fractions from 0.3 to 1 of the 40 dp row give bars between 12 dp and 40 dp tall.
        repeat(7) { i ->
            val fraction by transition.animateFloat(
                0.3f, 1f,
                infiniteRepeatable(
                    tween(550, easing = FastOutSlowInEasing),
                    RepeatMode.Reverse,
                    StartOffset(i * 170),
                ),
                label = "bar$i",
            )
            Box(
                Modifier
                    .width(5.dp)
                    .fillMaxHeight(fraction)
                    .clip(RoundedCornerShape(2.dp))
                    .background(deepRedBright)
            )
        }
    }
}

/**
 * Compact duration text used by the top-artist stats line and the ranked tiles.
 */
private fun formatMinutes(minutes: Long): String {
    val h = minutes / 60
    val m = minutes % 60
    return when {
        // Under an hour, minutes only: 45 gives "45m". Whole hours drop the minutes: 120 gives
        // "2h". Otherwise both parts appear: 95 gives "1h 35m".
        h <= 0 -> "${minutes}m"
        m == 0L -> "${h}h"
        else -> "${h}h ${m}m"
    }
}

/** Ranked artist tile; the rank badge of the first place uses the primary colour. */
@Composable
fun RankedArtistCard(
    rank: Int,
    artist: ArtistSummary,
    minutes: Long,
    imageUrlFor: (String) -> String,
    onClick: () -> Unit,
) {
    // The fixed width keeps tiles in a row aligned. Clipping before clickable keeps the ripple
    // inside the rounded shape.
    Column(
        Modifier
            .width(76.dp)
            .clip(AppShapes.button)
            .clickable(onClick = onClick)
            .padding(vertical = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // BottomStart places the rank badge over the lower-left of the avatar circle.
        Box(contentAlignment = Alignment.BottomStart) {
            Box(
                Modifier
                    .size(64.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.surfaceVariant),
                contentAlignment = Alignment.Center,
            ) {
                // Without an avatar path the circle shows a person icon on the surface colour
                // instead of loading an image.
                if (artist.avatarPath != null) {
                    AsyncImage(
                        model = imageUrlFor(artist.avatarPath),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    Icon(
                        Icons.Filled.Person, null,
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.size(26.dp),
                    )
                }
            }
            // The border is drawn in the screen background colour, which separates the badge from
            // the avatar it overlaps.
            Box(
                Modifier
                    .size(22.dp)
                    .clip(CircleShape)
                    .background(if (rank == 1) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant)
                    .border(2.dp, MaterialTheme.colorScheme.background, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    rank.toString(),
                    color = if (rank == 1) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        Text(
            artist.artistName,
            color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.labelSmall,
            textAlign = TextAlign.Center, maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        // The duration line is hidden for zero minutes, so such tiles show only the name.
        if (minutes > 0) {
            Text(
                formatMinutes(minutes),
                color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall,
                textAlign = TextAlign.Center, maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/** Favourite song tile. [isCurrent] draws a play/pause overlay over the cover. */
@Composable
fun FavouriteSongCard(
    song: SongWithArtist,
    artworkUrlFor: (String) -> String,
    isCurrent: Boolean,
    isPlaying: Boolean,
    onPlay: () -> Unit,
) {
    Column(
        Modifier
            .width(96.dp)
            .clip(AppShapes.button)
            .clickable(onClick = onPlay)
            .padding(vertical = 4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The overlay has the same 96 dp size and chip shape as the artwork, so it covers the
        // cover exactly.
        Box(contentAlignment = Alignment.Center) {
            Artwork(
                url = song.artworkPath?.let(artworkUrlFor),
                size = 96.dp,
                shape = AppShapes.chip,
            )
            // The dark overlay appears only for the current song. isPlaying then picks the icon:
            // pause while playing, play arrow otherwise.
            if (isCurrent) {
                Box(
                    Modifier
                        .size(96.dp)
                        .clip(AppShapes.chip)
                        .background(Color.Black.copy(alpha = 0.45f)),
                    contentAlignment = Alignment.Center,
                ) {
                    if (isPlaying) {
                        // The pause glyph is sized smaller than the play arrow.
                        PauseIcon(tint = Color.White, modifier = Modifier.size(15.dp))
                    } else {
                        Icon(
                            Icons.Filled.PlayArrow, null,
                            tint = Color.White,
                            modifier = Modifier.size(20.dp),
                        )
                    }
                }
            }
        }
        Spacer(Modifier.height(6.dp))
        // The current song's title is drawn in the primary colour, marking it even when the cover
        // is hidden behind the overlay.
        Text(
            song.title,
            color = if (isCurrent) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.SemiBold,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        Text(
            song.creditLine,
            color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
    }
}
