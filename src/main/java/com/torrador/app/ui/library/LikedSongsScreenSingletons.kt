/*
 * Holds fixed composable content for a screen: a white back-arrow icon, two gray notice lines and
 * a 32dp spacer, the last three typed as lazy-list item bodies. Because each is a top-level val,
 * its lambda is created once when the file's values are first initialised, not on every
 * recomposition.
 */
package com.torrador.app.ui.library

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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

// Static composable lambdas used by the liked songs screen.

internal val lambda79287031: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = Color.White)
}

/**
 * Empty-library notice. The LazyItemScope receiver means it only fits a lazy list item slot. Its
 * color and typography are read from MaterialTheme when it composes, so they follow theme changes.
 */
internal val lambda2012130936: @Composable LazyItemScope.() -> Unit = {
    Text(
        "Tap the heart on any track and it lands here.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
        modifier = Modifier
            .padding(24.dp)
    )
}

/**
 * Shown when filters exclude every track. Its color, style and 24dp padding match the notice
 * above, so the two messages look the same.
 */
internal val lambda1709930289: @Composable LazyItemScope.() -> Unit = {
    Text(
        "Nothing matches those filters.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
        modifier = Modifier
            .padding(24.dp)
    )
}

/**
 * A 32dp blank item.
 */
internal val lambda107601301: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(32.dp))
}
