/*
 * Adapts PaletteIcon to the (tint, modifier) composable slot type by forwarding both arguments
 * unchanged and in order.
 */
package com.torrador.app.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.torrador.app.ui.components.PaletteIcon

internal val PaletteIconLambda: @Composable (tint: Color, mod: Modifier) -> Unit = { tint, mod ->
    PaletteIcon(tint, mod)
}
