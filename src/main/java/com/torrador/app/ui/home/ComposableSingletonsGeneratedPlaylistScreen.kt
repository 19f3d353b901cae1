/*
 * Supplies reusable parts for the generated playlist screen: a 21 dp themed back arrow, a 24 dp
 * shuffle icon and a 32 dp spacer for lazy lists. The shuffle entry takes its tint as a parameter,
 * so the caller decides its colour.
 */
package com.torrador.app.ui.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.torrador.app.ui.components.ShuffleIcon

internal val generatedPlaylistBackIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            modifier = Modifier.size(21.dp),
            tint = MaterialTheme.colorScheme.onBackground,
        )
}

/**
 * Unlike the back arrow, the tint comes from the caller rather than MaterialTheme; only the 24 dp
 * size is fixed here.
 */
internal val generatedPlaylistShuffleIcon: @Composable (Color) -> Unit = { tint ->
        ShuffleIcon(tint, Modifier.size(24.dp))
}

/**
 * Same shape as the feed spacer but 32 dp tall; usable only where a LazyItemScope receiver exists,
 * such as an item block.
 */
internal val generatedPlaylistSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(32.dp))
}
