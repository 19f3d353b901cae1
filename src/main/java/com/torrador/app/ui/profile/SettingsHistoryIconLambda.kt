/*
 * Supplies a settings icon as a composable value taking a tint.
 */
package com.torrador.app.ui.profile

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.torrador.app.ui.components.HistoryIcon

/**
 * Passes the caller's tint straight to HistoryIcon and pins it to a 19 dp square so rows line up.
 */
internal val SettingsHistoryIconLambda: @Composable (Color) -> Unit = { tint ->
    HistoryIcon(tint = tint, modifier = Modifier.size(19.dp))
}
