/*
 * Holds small shared pieces for list and result screens: a spinner, section headers, a load
 * failure panel, a result card, round header buttons, rank medal colours, a keyboard release
 * effect and an artist pick row. Every composable here takes its data and callbacks from the
 * caller and keeps no remembered values; ReleaseKeyboardFocus only registers cleanup work. Colours
 * come from the MaterialTheme colour scheme, apart from the fixed medal colours, and the corner
 * shapes come from AppShapes.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.torrador.app.song.ArtistSummary
import com.torrador.app.ui.theme.AppShapes

/** The app's spinner: a thin ring in [color], sized by [modifier]. */
@Composable
fun AppLoader(
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.primary,
    strokeWidth: Dp = 3.dp,
) {
    CircularProgressIndicator(modifier = modifier, color = color, strokeWidth = strokeWidth)
}

/** Bold title over a list section, with an optional [trailing] action at its end. */
@Composable
fun SectionHeader(
    title: String,
    topPadding: Dp = 24.dp,
    trailing: (@Composable () -> Unit)? = null,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp, top = topPadding, bottom = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1 on the title pushes trailing to the row's end. A long title then ellipsizes
        // instead of pushing the action off screen.
        Text(
            title,
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        // When trailing is null nothing is added, and the title alone fills the row.
        trailing?.invoke()
    }
}

/** Shown where content failed to load: [message] and a "Try again" action. */
@Composable
fun LoadFailure(
    message: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The column is centred horizontally across the full width. Vertical centring only takes
    // effect when the caller's modifier gives the column extra height, for example fillMaxSize.
    Column(
        modifier = modifier.fillMaxWidth().padding(horizontal = 32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        NoConnectionIcon(MaterialTheme.colorScheme.onSurfaceVariant, Modifier.size(40.dp))
        Spacer(Modifier.height(12.dp))
        Text(
            message,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
        // onRetry is passed straight through and the panel does not hide itself. The caller
        // decides when to swap it for content or a loader.
        TextButton(onClick = onRetry) {
            Text("Try again", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold)
        }
    }
}

/** A rounded card on the surface colour, holding one result. */
@Composable
fun ResultCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Padding comes before clip and background, so the 16 dp side margins stay outside the card.
    // The rounded card is therefore 32 dp narrower than its parent.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clip(AppShapes.card)
            .background(MaterialTheme.colorScheme.surface)
            .hairlineBorder(AppShapes.card),
        content = content,
    )
}

/** The round primary play / pause button of a list header. */
@Composable
fun RoundPlayButton(
    isPlaying: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Clip comes before clickable, so the press ripple is drawn inside the circle and not in the
    // square around it.
    Box(
        modifier = modifier
            .size(52.dp)
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.primary)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The icon and its content description both follow isPlaying. A screen reader therefore
        // names the action a tap will take: "Pause" while playing.
        Icon(
            if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
            contentDescription = if (isPlaying) "Pause" else "Play",
            tint = MaterialTheme.colorScheme.onPrimary,
            modifier = Modifier.size(28.dp),
        )
    }
}

/** A round outlined action beside [RoundPlayButton]; [label] names it for screen readers. */
@Composable
fun RoundIconAction(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: @Composable () -> Unit,
) {
    // The border is drawn with the same CircleShape as the clip, so the outline follows the
    // clipped edge. onClickLabel describes the tap action to accessibility services.
    Box(
        modifier = modifier
            .size(44.dp)
            .clip(CircleShape)
            .border(1.dp, MaterialTheme.colorScheme.outline, CircleShape)
            .clickable(onClickLabel = label, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        icon()
    }
}

/** Gold, silver and bronze for the first three ranks; null for the rest. */
fun medalColor(rank: Int): Color? = when (rank) {
    // Ranks count from 1. For example, medalColor(4), medalColor(0) and any negative rank all
    // return null.
    1 -> Color(0xFFE8B931)
    2 -> Color(0xFFB8BEC6)
    3 -> Color(0xFFC27C46)
    else -> null
}

/**
 * Clears focus, and with it the keyboard, when the caller leaves the composition, so a sheet or
 * screen that closes never leaves the keyboard up over the next one.
 */
@Composable
fun ReleaseKeyboardFocus() {
    // Both values are read here during composition, because composition locals can't be read
    // inside onDispose, which is not a composable scope.
    val focusManager = LocalFocusManager.current
    val keyboard = LocalSoftwareKeyboardController.current
    // Keyed on Unit, the effect is set up once each time the caller enters the composition. Its
    // onDispose runs only when the caller leaves, not on recomposition.
    DisposableEffect(Unit) {
        onDispose {
            focusManager.clearFocus()
            // The controller is nullable. Where none is provided, only the focus is cleared.
            keyboard?.hide()
        }
    }
}

/** One artist in a pick list: face, name and a tick while [selected]; a tap toggles it. */
@Composable
fun ArtistResultRow(
    artist: ArtistSummary,
    selected: Boolean,
    artistImageUrlFor: (ArtistSummary) -> Any?,
    onToggle: () -> Unit,
) {
    // The whole row is one tap target. Clickable comes before padding, so the padded margin also
    // reacts to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onToggle)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The coloured circle is the backdrop the image is drawn over. It shows wherever the
        // picture is missing or not yet loaded.
        Box(Modifier.size(40.dp).clip(CircleShape).background(faceColor(artist.artistName))) {
            // The model is typed Any?, so artistImageUrlFor can return whatever the image loader
            // accepts, or null.
            AsyncImage(artistImageUrlFor(artist), contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.size(40.dp))
        }
        Spacer(Modifier.width(12.dp))
        Text(
            artist.artistName,
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.bodyLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        // An unselected row reserves no space for the tick, so the name can use that width.
        if (selected) {
            Icon(Icons.Filled.Check, "Selected", tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(20.dp))
        }
    }
}
