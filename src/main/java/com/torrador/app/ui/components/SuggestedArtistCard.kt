/*
 * Draws a fixed-width artist tile: a circular avatar, the artist's name on one line, and a follow
 * pill underneath. The avatar URL comes from the caller's imageUrlFor; when the artist has no
 * avatar path, a placeholder icon is shown instead. The card keeps no follow state of its own. It
 * reads isFollowing and reports taps through onToggleFollow, so the caller must update isFollowing
 * for the pill to change.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.torrador.app.song.ArtistSummary

/** Rounded artist card for "Suggested Artists" horizontal rows. Shows a small Follow / Following pill. */
@Composable
fun SuggestedArtistCard(
    artist: ArtistSummary,
    isFollowing: Boolean,
    imageUrlFor: (String) -> String,
    onOpen: () -> Unit,
    onToggleFollow: () -> Unit,
) {
    // The same source is passed to clickable and pressScale, so pressScale sees this card's
    // presses. The indication is null, so no default ripple is drawn on the card.
    val interactionSource = rememberPressInteractionSource()
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .width(104.dp)
            .clip(RoundedCornerShape(10.dp))
            .clickable(interactionSource = interactionSource, indication = null, onClick = onOpen)
            .pressScale(interactionSource)
            .padding(vertical = 4.dp),
    ) {
        Box(
            modifier = Modifier
                .size(84.dp)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            // This is read into a local so the null check smart-casts it to the non-null String
            // that imageUrlFor takes.
            val avatarPath = artist.avatarPath
            if (avatarPath != null) {
                // Crop fills the whole 84dp box, and the CircleShape clip above trims the image to
                // a circle.
                AsyncImage(
                    model = imageUrlFor(avatarPath),
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize(),
                )
            } else {
                Icon(noAvatarIcon, contentDescription = null, modifier = Modifier.size(34.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        Spacer(Modifier.height(8.dp))
        // One line with an ellipsis keeps long names from growing the 104dp-wide card or pushing
        // the pill down.
        Text(
            artist.artistName,
            style = MaterialTheme.typography.bodySmall,
            fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.onBackground,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.height(6.dp))
        val pillShape = RoundedCornerShape(6.dp)
        // The pill has its own clickable inside the card's clickable. A tap on the pill is taken
        // by this inner handler, so it toggles follow without also calling onOpen.
        Box(
            modifier = Modifier
                .clip(pillShape)
                .then(
                    if (isFollowing) Modifier.hairlineBorder(pillShape)
                    else Modifier.background(MaterialTheme.colorScheme.primary)
                )
                .clickable(onClick = onToggleFollow)
                .padding(horizontal = 12.dp, vertical = 5.dp),
        ) {
            // The text colour matches the pill's fill: onPrimary on the primary background, and
            // onSurfaceVariant when only the hairline outline is drawn.
            Text(
                if (isFollowing) "Following" else "Follow",
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.SemiBold,
                color = if (isFollowing) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onPrimary,
                maxLines = 1,
            )
        }
    }
}
