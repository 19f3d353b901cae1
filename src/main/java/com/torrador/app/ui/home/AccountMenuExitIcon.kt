/*
 * Callable singleton that draws the auto-mirrored exit icon, which flips in right-to-left layouts.
 * It uses the caller's tint and has a null description, so accessibility services skip it.
 */
package com.torrador.app.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

object AccountMenuExitIcon {
    @Composable
    operator fun invoke(tint: Color, mod: Modifier) {
        Icon(Icons.AutoMirrored.Filled.ExitToApp, null, mod, tint)
    }
}
