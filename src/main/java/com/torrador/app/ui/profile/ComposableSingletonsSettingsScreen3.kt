/*
 * Draws VibrationIcon at a fixed 20 dp and passes the caller's tint through unchanged, so the
 * caller controls only the colour.
 */
package com.torrador.app.ui.profile

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.torrador.app.ui.components.VibrationIcon

internal object ComposableSingletonsSettingsScreen3 {


@Composable
            public fun `lambda$-1946356142`(tint: Color) {
                VibrationIcon(tint, modifier = Modifier.size(20.dp))
            }
}
