/*
 * Holds the album page's fixed composable pieces as top-level lambda values: icons, an
 * empty-tracks message and a bottom spacer. Each value is created once, so the same lambda
 * instance is reused on every recomposition. The list pieces have a LazyItemScope receiver, so
 * they can only run as lazy-list item content, while the icon lambdas take no receiver. Colors are
 * read from MaterialTheme when composed, so they follow the active theme, except the shuffle icon,
 * whose tint comes from its caller.
 */
package com.torrador.app.ui.album

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Shuffle icon at 24dp, tinted by the caller.
 */
internal val `albumShuffleIconLambda`: @Composable (Color) -> Unit = { tint: Color ->
    com.torrador.app.ui.components.ShuffleIcon(tint = tint, modifier = Modifier.size(24.dp))
}

/**
 * Back arrow icon — a 22dp glyph tinted with onBackground.
 */
internal val `albumBackIconLambda`: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Back",
        modifier = Modifier.size(22.dp),
        tint = MaterialTheme.colorScheme.onBackground
    )
}

/**
 * MoreHoriz icon at 20dp, tinted with onBackground.
 */
internal val `albumMoreOptionsIconLambda`: @Composable () -> Unit = {
    com.torrador.app.ui.components.MoreHorizIcon(
        tint = MaterialTheme.colorScheme.onBackground,
        modifier = Modifier.size(20.dp),
        contentDescription = "More options"
    )
}

/**
 * Empty-state row shown when the album has no tracks.
 */
internal val `albumEmptyTracksTextLambda`: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "No tracks have been added to this album yet.",
        modifier = Modifier.padding(20.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium
    )
}

/**
 * Blank lazy-list item 32dp tall that draws nothing; with only a height set, the Spacer takes no
 * horizontal width.
 */
internal val `albumSpacerLambda`: @Composable LazyItemScope.() -> Unit = {
    androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(32.dp))
}
