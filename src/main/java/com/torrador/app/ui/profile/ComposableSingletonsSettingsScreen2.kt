/*
 * Draws the exit icon at 20 dp in the theme's error colour, read from MaterialTheme when the icon
 * is composed.
 */
package com.torrador.app.ui.profile

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsSettingsScreen2 {


@Composable
            public fun `lambda$-1475376840`(tint: Color) {
                // The AutoMirrored variant flips horizontally in right-to-left layouts. The null
                // content description keeps the icon out of accessibility announcements, so any
                // label must come from surrounding content.
                Icon(
                    Icons.AutoMirrored.Filled.ExitToApp, contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.error
                )
            }
}
