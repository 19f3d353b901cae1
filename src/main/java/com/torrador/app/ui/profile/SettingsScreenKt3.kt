/*
 * Wraps ChartIcon as a composable that takes a tint, passing the color through and fixing the size
 * at 19dp, not the 20dp of the other settings icons.
 */
package com.torrador.app.ui.profile

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.torrador.app.ui.components.ChartIcon

internal val SettingsScreenKt3: @Composable (Color) -> Unit = { tint: Color ->
    ChartIcon(
        tint,
        Modifier.size(19.dp)
    )
}
