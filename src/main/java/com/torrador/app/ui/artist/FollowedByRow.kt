/*
 * Renders a tappable row that shows overlapping avatars of mutual followers next to a one-line
 * "Followed by …" caption. FollowedByRow caps the list twice, at MaxFaces for FaceStack and at
 * MaxNames for namesText, and works out how many followers are left for othersText. The theme
 * colours are the only state these functions share. The names text can shrink and ellipsize, while
 * the count text keeps its full width.
 */
package com.torrador.app.ui.artist

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImage

import com.torrador.app.song.ArtistSummary
import com.torrador.app.ui.components.PlaceholderArtwork
import com.torrador.app.ui.theme.AppShapes

/**
 * The "Followed by …" line. A small overlapping avatar stack + a single-line rich text:
 * the first mutual names in bold, then " and" and the count of the *remaining* followers
 * also bold (followerCount − shown), trailing "others"/"other". Tapping invokes [onClick].
 * Renders nothing when [mutuals] is empty.
 */
@Composable
fun FollowedByRow(
    mutuals: List<ArtistSummary>,
    followerCount: Long,
    avatarUrlFor: (String) -> String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // With no mutuals, nothing is emitted at all, so there is no empty clickable row.
    if (mutuals.isEmpty()) return
    val shown = mutuals.take(MaxNames)
    // This counts followers beyond the named ones, including mutuals past MaxNames. For example,
    // followerCount 10 with 5 mutuals shows 2 names, leaving 8. If followerCount is smaller than
    // the number shown, the result is clamped to 0, which hides the count text.
    val others = (followerCount - shown.size).coerceAtLeast(0)
    // The outer padding insets the row, and the clip comes before clickable so the press feedback
    // follows the card shape. The inner padding sits inside the tap area.
    Row(
        modifier = modifier.fillMaxWidth()
            .padding(horizontal = 14.dp)
            .clip(AppShapes.card)
            .clickable(onClick = onClick)
            .padding(horizontal = 6.dp, vertical = 5.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Faces and names are capped separately, so three avatars can appear beside only two
        // names.
        FaceStack(mutuals.take(MaxFaces), avatarUrlFor)
        Spacer(Modifier.width(9.dp))
        // The name list ellipsizes on a single line; the "others" count below never wraps,
        // keeping it visible whole.
        Text(
            namesText(shown.map { it.artistName }, others > 0),
            modifier = Modifier.weight(1f, fill = false),
            maxLines = 1,
            softWrap = false,
            overflow = TextOverflow.Ellipsis,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // When nothing remains, namesText was told so and joins its names with " and " instead.
        if (others > 0) {
            Text(
                othersText(others),
                maxLines = 1,
                softWrap = false,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/** Up to [MaxFaces] overlapping avatars, each ringed by the background colour so they read as separate discs. */
@Composable
private fun FaceStack(faces: List<ArtistSummary>, avatarUrlFor: (String) -> String) {
    val size = 22.dp
    // Each avatar starts size − overlap = 15dp after the previous one.
    val overlap = 7.dp
    val ring = MaterialTheme.colorScheme.background
    // The width covers the last avatar's right edge. Three faces give 22 + 15 × 2 = 52dp. The
    // clamp keeps a single face at 22dp.
    Box(
        modifier = Modifier.width(size + (size - overlap) * (faces.size - 1).coerceAtLeast(0)),
        contentAlignment = Alignment.TopStart,
    ) {
        // Box draws its children in order, so each later avatar is drawn over the right part of
        // the one before it.
        faces.forEachIndexed { i, face ->
            Box(
                modifier = Modifier
                    .offset(x = (size - overlap) * i)
                    .size(size)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .border(1.5.dp, ring, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // avatarUrlFor is only called when the artist has an avatarPath.
                val img = face.avatarPath?.let(avatarUrlFor)
                if (img != null) {
                    AsyncImage(img, face.artistName, Modifier.size(size).clip(CircleShape), contentScale = ContentScale.Crop)
                } else {
                    PlaceholderArtwork(size)
                }
            }
        }
    }
}

/** "Followed by " + bold names, joined by ", " when an "others" count follows, else by " and ". */
@Composable
private fun namesText(names: List<String>, hasOthers: Boolean): AnnotatedString = buildAnnotatedString {
    // The bold spans use onBackground so the names stand out from the onSurfaceVariant body
    // colour.
    val bold = SpanStyle(color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.SemiBold)
    append("Followed by ")
    // For ["A","B"] with others, this gives "Followed by A, B", and without others it gives
    // "Followed by A and B". A single name gets no separator.
    names.forEachIndexed { i, n ->
        if (i > 0) append(if (hasOthers) ", " else " and ")
        withStyle(bold) { append(n) }
    }
}

/** " and " + bold count + " others"/" other". */
@Composable
private fun othersText(others: Long): AnnotatedString = buildAnnotatedString {
    val bold = SpanStyle(color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.SemiBold)
    append(" and ")
    withStyle(bold) { append(others.toString()) }
    // Only a count of exactly 1 takes the singular.
    append(if (others == 1L) " other" else " others")
}

private const val MaxNames = 2
private const val MaxFaces = 3
