/*
 * Renders the auto-mirrored Material ExitToApp vector through the (tint, modifier) composable slot
 * type, so it flips under right-to-left layouts.
 */
package com.torrador.app.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * A null contentDescription marks the icon as decorative for accessibility services.
 */
internal val ExitToAppIconLambda: @Composable (tint: Color, mod: Modifier) -> Unit = { tint, mod ->
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ExitToApp,
        contentDescription = null,
        modifier = mod,
        tint = tint,
    )
}
