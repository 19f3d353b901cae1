/*
 * Supplies a settings icon as a composable value taking a tint.
 */
package com.torrador.app.ui.profile

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.torrador.app.ui.components.PaletteIcon

/**
 * Passes the caller's tint straight to PaletteIcon and pins it to a 20 dp square, matching the
 * Material-based icons.
 */
internal val SettingsPaletteIconLambda: @Composable (Color) -> Unit = { tint ->
    PaletteIcon(tint = tint, modifier = Modifier.size(20.dp))
}
