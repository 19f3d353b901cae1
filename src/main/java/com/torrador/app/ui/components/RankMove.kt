package com.torrador.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrador.app.song.Timestamps

// The movement glyph next to a leaderboard row rank: an up/down triangle
// plus the number of places moved, or the release-recency "New" badge
// for entries with no previous rank.

// A release counts as "New" this long.
private const val NEW_FOR_MS = 2L * 7 * 24 * 60 * 60 * 1000

// Rank-move accents.
private val MoveUp = Color(0xFF3FBF6F)
private val MoveDown = Color(0xFFE2564A)

@Composable
fun RankMove(
    rank: Int,
    previousRank: Int?,
    modifier: Modifier = Modifier,
    releasedAt: String? = null,
) {
    // With no previous rank, nothing is drawn unless releasedAt converts to millis and lies within
    // NEW_FOR_MS (14 days) of now.
    if (previousRank == null) {
        // No prior rank: show a release-recency "New" badge instead of
        // arrows.
        val isNew = (Timestamps.millisOrNull(releasedAt))
            ?.let { System.currentTimeMillis() - it <= NEW_FOR_MS }
            ?: false
        // A release time in the future gives a negative difference, which also counts as "New".
        if (isNew) {
            Text(
                text = "New",
                color = MaterialTheme.colorScheme.primary,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall,
                modifier = modifier,
            )
        }
        // Return in both cases so an unranked entry never gets a triangle.
        return
    }
    val diff = previousRank - rank
    // An unchanged rank draws nothing at all, not even an empty Row.
    if (diff == 0) return

    // diff > 0 means rank improved (number went down), e.g. 5 -> 3.
    val up = diff > 0
    val colour = if (up) MoveUp else MoveDown
    // Places is always positive. For example, 3 -> 7 gives diff -4, shown as a down triangle and
    // "4".
    val places = if (up) diff else -diff

    // Accessible on its own, so no mergeDescendants.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier.semantics {
            // Spoken text carries the direction, because the triangle itself has no description.
            contentDescription = if (up) "Up $places places" else "Down $places places"
        },
    ) {
        MoveTriangle(up = up, colour = colour)
        Spacer(Modifier.width(2.dp))
        Text(
            text = places.toString(),
            color = colour,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
private fun MoveTriangle(up: Boolean, colour: Color) {
    // A 7dp square. The apex sits at the top centre for up and at the bottom centre for down.
    Canvas(modifier = Modifier.size(7.dp)) {
        val w = size.width
        val h = size.height
        val path = Path().apply {
            if (up) {
                moveTo(w / 2f, 0f)
                lineTo(w, h)
                lineTo(0f, h)
            } else {
                moveTo(w / 2f, h)
                lineTo(w, 0f)
                lineTo(0f, 0f)
            }
            close()
        }
        drawPath(path, colour)
    }
}
