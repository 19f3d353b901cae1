package com.torrador.app.ui.library

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.torrador.app.ui.components.ShuffleIcon

/**
 * The shuffle glyph at 24dp in the tint handed in by the caller.
 */
internal val PlaylistShuffleIconTint: @Composable (Color) -> Unit = { tint ->
    ShuffleIcon(tint = tint, modifier = Modifier.size(24.dp))
}
