/*
 * Draws ShuffleIcon at a fixed 19 dp and passes the caller's tint through unchanged, so the caller
 * controls only the colour.
 */
package com.torrador.app.ui.profile

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.torrador.app.ui.components.ShuffleIcon

/**
 * Lambdas extracted from [SettingsScreen] (Compose compiler singleton pattern).
 */
internal object ComposableSingletonsSettingsScreen4 {


@Composable
            public fun `lambda$-543672613`(tint: Color) {
                ShuffleIcon(tint, modifier = Modifier.size(19.dp))
            }
}
