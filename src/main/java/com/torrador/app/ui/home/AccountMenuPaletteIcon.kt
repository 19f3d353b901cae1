/*
 * Callable singleton that draws the shared PaletteIcon, passing the caller's tint and then
 * modifier straight through.
 */
package com.torrador.app.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.torrador.app.ui.components.PaletteIcon

object AccountMenuPaletteIcon {
    @Composable
    operator fun invoke(tint: Color, mod: Modifier) {
        PaletteIcon(tint, mod)
    }
}
