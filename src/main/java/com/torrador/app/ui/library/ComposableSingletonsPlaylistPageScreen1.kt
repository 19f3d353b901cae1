package com.torrador.app.ui.library

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.torrador.app.ui.components.ShuffleIcon

internal object `ComposableSingletons$PlaylistPageScreenKt$1` {
  // Shuffle icon content drawn with the tint handed in by the caller
  @Composable
  operator fun invoke(tint: Color) {
    // The size stays fixed at 24dp, and only the tint changes between callers.
    ShuffleIcon(tint, Modifier.size(24.dp))
  }
}
