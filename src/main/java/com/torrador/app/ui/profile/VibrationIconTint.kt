/*
 * Renders the shared vibration icon at a fixed 20 dp size, passing the caller's tint through
 * unchanged.
 */
package com.torrador.app.ui.profile

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.torrador.app.ui.components.VibrationIcon

@Composable
internal fun VibrationIconTint(tint: Color) {
    VibrationIcon(tint = tint, modifier = Modifier.size(20.dp))
}
