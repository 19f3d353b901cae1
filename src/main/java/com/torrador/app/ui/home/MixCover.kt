package com.torrador.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrador.app.R
import com.torrador.app.browse.GeneratedPlaylist
import com.torrador.app.ui.components.Artwork

/**
 * The reference size at which the mark, padding and label are drawn at their nominal dimensions.
 */
private val CardSize = 132.dp

// Palette for generated-playlist covers.
private val ShelfColours = listOf(
    Color(0xFF1B5CF2), // blue
    Color(0xFF8322F0), // purple
    Color(0xFF00A88C), // teal
    Color(0xFFF2700F), // orange
    Color(0xFFEE1D6B), // pink
    Color(0xFF1FA038), // green
)

// Fixed colours for the known generated-playlist ids.
private val NamedColours = mapOf(
    "fresh-finds" to ShelfColours[0],          // blue
    "discover" to ShelfColours[1],             // purple
    "new-from-following" to ShelfColours[2],   // teal
    "on-repeat" to ShelfColours[3],            // orange
    "rediscover" to ShelfColours[4],           // pink
    "because-liked" to ShelfColours[5],        // green
    "time-of-day" to Color(0xFF2E43C9),
)

/**
 * The square cover of a generated playlist: its artwork, the app's mark tinted in [colour]
 * in the top-start corner, and the title on a [colour] strip along the bottom. The mark and
 * the label are scaled with [size] relative to the standard card size.
 */
@Composable
fun MixCover(
    playlist: GeneratedPlaylist,
    artworkUrlFor: (String) -> String?,
    size: Dp,
    cornerRadius: Dp,
    modifier: Modifier = Modifier,
    // Defaults to the stable per-id colour.
    colour: Color = shelfColour(playlist.id),
    contentDescription: String? = null,
) {
    // Dp divided by Dp gives a plain Float; a 66.dp cover gives 0.5, so the mark is 8.dp with 4.dp
    // padding.
    val scale = size / CardSize
    Box(modifier.size(size), contentAlignment = Alignment.TopStart) {
        // No cover path means no artwork URL.
        Artwork(
            url = playlist.coverPath?.let(artworkUrlFor),
            size = size,
            shape = RoundedCornerShape(cornerRadius),
            contentDescription = contentDescription,
        )
        // The app's mark in the top-start corner.
        Icon(
            painter = painterResource(R.drawable.ic_torrador_mark),
            contentDescription = null,
            modifier = Modifier.align(Alignment.TopStart).padding(8.dp * scale).size(16.dp * scale),
            tint = colour,
        )
        // A rounded strip in the cover's colour along the bottom, holding the title.
        Box(
            Modifier
                .align(Alignment.BottomStart)
                .padding(7.dp * scale)
                .fillMaxWidth()
                .clip(RoundedCornerShape(4.dp * scale))
                .background(colour)
                .padding(horizontal = 7.dp * scale, vertical = 5.dp * scale),
        ) {
            // Black or white text, whichever reads better on the strip.
            androidx.compose.foundation.text.BasicText(
                text = playlist.title,
                style = MaterialTheme.typography.titleSmall.copy(
                    color = if (colour.luminance() > 0.45f) Color.Black else Color.White,
                    fontWeight = FontWeight.Bold,
                    lineHeight = TextUnit.Unspecified,
                ),
                // A single line that shrinks to fit, and is ellipsized below the minimum size.
                overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
                autoSize = androidx.compose.foundation.text.TextAutoSize.StepBased(
                    minFontSize = 9.sp * scale,
                    maxFontSize = 13.sp * scale,
                    stepSize = 0.5.sp,
                ),
            )
        }
    }
}

// Always the same colour for a given id.
fun shelfColour(id: String): Color = NamedColours[id]
    ?: ShelfColours[Math.floorMod(id.hashCode(), ShelfColours.size)]

/**
 * Assigns a colour to every playlist of a shelf. Known ids keep their fixed colour. Every
 * other id gets the first palette colour, starting from a position derived from its id, that
 * differs from both neighbours and is not used elsewhere on the shelf; the result depends
 * only on the ids.
 */
fun shelfColours(playlists: List<GeneratedPlaylist>): Map<String, Color> {
    val assigned = arrayOfNulls<Color>(playlists.size)
    // Fixed colours are placed first, so an unknown id next to a known one already sees that
    // neighbour.
    playlists.forEachIndexed { i, it -> assigned[i] = NamedColours[it.id] }
    // Runs left to right, so the right neighbour may still be unassigned and is then not a
    // constraint.
    playlists.forEachIndexed { i, it ->
        if (assigned[i] != null) return@forEachIndexed
        // getOrNull gives null at either end, which matches no colour, so end items have only one
        // neighbour to avoid.
        val before = assigned.getOrNull(i - 1)
        val after = assigned.getOrNull(i + 1)
        // Prefer a colour unused on the shelf; if none is left, take the first one that
        // differs from both neighbours.
        val taken = assigned.filterNotNull().toSet()
        // floorMod keeps the index in range for negative hash codes: -7 gives 5, where % would
        // give -1. This is the same start as shelfColour, so an unconstrained id gets the same
        // colour there.
        val start = Math.floorMod(it.id.hashCode(), ShelfColours.size)
        val candidates = ShelfColours.indices
            .map { ShelfColours[(start + it) % ShelfColours.size] }
        // With six colours and at most two neighbours, at least four candidates pass the neighbour
        // test, so the fallback never throws.
        assigned[i] = candidates.firstOrNull { it != before && it != after && it !in taken }
            ?: candidates.first { it != before && it != after }
    }
    // Every slot is filled by then, so the assertion holds. A repeated id keeps its last colour,
    // and an empty shelf gives an empty map.
    return playlists.indices.associate { playlists[it].id to assigned[it]!! }
}
