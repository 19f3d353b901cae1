package com.torrador.app.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.torrador.app.song.formatPlayCount

/**
 * @param color override the default muted color. Defaults to [MaterialTheme.colorScheme.onSurfaceVariant].
 * @param prefix when non-null, prepended before a " · " separator.
 * @param durationMs optional song duration displayed after play count.
 *                    When null, the duration and its " · " separator are omitted.
 * @param playsSuffix optional suffix after plays count, separated by a space.
 *                    When null, nothing is added.
 */
@Composable
fun SongStats(
    playCount: Long,
    durationMs: Int?,
    modifier: Modifier = Modifier,
    prefix: String? = null,
    color: Color = MaterialTheme.colorScheme.onSurfaceVariant,
    playsSuffix: String? = null,
) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        if (prefix != null) {
            // Only the prefix truncates to one line, leaving room for the count and duration.
            Text(
                text = prefix,
                color = color,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = " · ",
                color = color,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The icon is decorative; the count text next to it carries the information.
        Icon(
            imageVector = Icons.Filled.PlayArrow,
            contentDescription = null,
            tint = color,
            modifier = Modifier.size(13.dp),
        )
        Spacer(Modifier.width(3.dp))
        // A non-null suffix is joined with one space, so "plays" yields the formatted count
        // followed by " plays".
        val playsText = formatPlayCount(playCount) + (playsSuffix?.let { " $it" } ?: "")
        Text(
            text = playsText,
            color = color,
            style = MaterialTheme.typography.bodySmall,
        )
        if (durationMs != null) {
            // The separator lives in the same Text as the duration, so both disappear together.
            Text(
                text = " · " + formatDuration(durationMs),
                color = color,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

fun formatDuration(durationMs: Int?): String {
    // A null duration shows this fixed placeholder. SongStats itself never passes null here
    // because it skips the duration text instead.
    if (durationMs == null) return "--:--"
    // Integer division drops leftover milliseconds, so 185999 becomes 185 seconds and formats as
    // "3:05". Minutes never roll over into hours: 3725000 gives "62:05".
    val totalSeconds = durationMs / 1000
    return "%d:%02d".format(totalSeconds / 60, totalSeconds % 60)
}
