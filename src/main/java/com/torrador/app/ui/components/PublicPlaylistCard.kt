/*
 * Draws a 132dp-wide playlist card that calls onOpen when tapped anywhere: a rounded square cover
 * area filled by CoverMosaic, a one-line title cut with an ellipsis, and at most one caption line
 * chosen from the owner badge, song count or save count. Covers default to the playlist's display
 * cover, and playlistCovers builds a covers list from a preview map when the caller has one.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.torrador.app.playlist.Playlist
import com.torrador.app.playlist.PlaylistPreview

/** Rounded shape of the square cover area. */
private val CoverShape = RoundedCornerShape(8.dp)

/**
 * The covers default becomes an empty list when displayCoverPath is null, and coverUrlFor is
 * passed on unchanged to CoverMosaic together with that list.
 */
@Composable
fun PublicPlaylistCard(
    playlist: Playlist,
    saves: Long,
    coverUrlFor: (String) -> String,
    onOpen: () -> Unit,
    songCount: Int = 0,
    showOwner: Boolean = true,
    covers: List<String> = listOfNotNull(playlist.displayCoverPath),
) {
    Column(
        modifier = Modifier.width(132.dp).clickable(onClick = onOpen),
        verticalArrangement = Arrangement.Top,
    ) {
        // Clipping comes before the background so the surfaceVariant fill follows the 8dp corners,
        // and the border uses the same shape.
        Box(
            modifier =
                Modifier.size(132.dp)
                    .clip(CoverShape)
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .hairlineBorder(CoverShape),
            contentAlignment = Alignment.TopStart,
        ) {
            CoverMosaic(covers, coverUrlFor, Modifier.fillMaxSize())
        }
        Spacer(Modifier.height(8.dp))
        Text(
            playlist.title,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.onBackground,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Torrador-curated lists surface a "By Torrador" badge when the owner
        // is shown; user playlists show their size and, if any, public saves.
        val official = playlist.isOfficial && showOwner
        // Branches are tried in order, so a song count hides saves: songCount 3 with saves 10
        // gives "3 songs", while the default songCount 0 with saves 10 gives "10 saves", and 0
        // with 0 gives null.
        val meta =
            when {
                official -> "By Torrador"
                songCount == 1 -> "1 song"
                songCount > 1 -> "$songCount songs"
                saves == 1L -> "1 save"
                saves > 1L -> "$saves saves"
                else -> null
            }
        // With a null caption no second Text is emitted, so the card ends just below the title.
        meta?.let {
            Text(
                it,
                style = MaterialTheme.typography.labelSmall,
                color =
                    if (official) {
                        // Only the badge uses the primary color, while song and save counts use
                        // the muted onSurfaceVariant.
                        MaterialTheme.colorScheme.primary
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    },
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/** Covers prop for [PublicPlaylistCard]: the playlist's own `coverPath` wins,
 *  else the preview's covers if there are any, else its display cover. */
fun playlistCovers(playlist: Playlist, previews: Map<String, PlaylistPreview>): List<String> =
    playlist.coverPath?.let { listOf(it) }
        ?: previews[playlist.id]?.covers?.takeIf { it.isNotEmpty() }
        ?: listOfNotNull(playlist.displayCoverPath)
