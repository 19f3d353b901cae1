/*
 * Provides a single reusable row block: a Cancel label drawn in white at 85 percent opacity,
 * whatever the theme's colours are.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object `ComposableSingletons$ImageCropperKt` {
  internal val `lambda$-38541184`: @Composable RowScope.() -> Unit = {
    Text(text = "Cancel", color = Color.White.copy(alpha = 0.85f))
  }
}
