/*
 * Holds edit-album UI pieces as top-level composable lambdas: RowScope labels that fit button
 * content slots, a back icon, and LazyItemScope spacers and an empty-state hint that fit lazy list
 * items. Each value is built once, so callers pass the same instance on every recomposition, while
 * theme colours and typography are read each time a lambda runs.
 */
package com.torrador.app.ui.album

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Delete takes the primary colour while Cancel below uses the muted onSurfaceVariant, setting the
 * two actions apart.
 */
internal val deleteLabel: @Composable RowScope.() -> Unit = {
    Text("Delete", color = MaterialTheme.colorScheme.primary)
}

internal val cancelLabel: @Composable RowScope.() -> Unit = {
    Text("Cancel", color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/**
 * With no size modifier the Icon default size applies, unlike the fixed 22dp of the album page
 * back icon.
 */
internal val editAlbumBackIcon: @Composable () -> Unit = {
    Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Back",
        tint = MaterialTheme.colorScheme.onBackground
    )
}

internal val spacer14: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(14.dp))
}

internal val spacer22First: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(22.dp))
}

internal val spacer18: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(18.dp))
}

internal val spacer20First: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(20.dp))
}

internal val spacer20Second: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(20.dp))
}

internal val spacer22Second: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(22.dp))
}

/**
 * Padded 20dp sideways and 8dp vertically and set in bodySmall, so it reads as a smaller hint than
 * the album page's bodyMedium empty message.
 */
internal val emptyHint: @Composable LazyItemScope.() -> Unit = {
    Text(
        "Nothing on this record yet. Add a song you've released below, or upload tracks to it.",
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall
    )
}

internal val spacer26: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(26.dp))
}
