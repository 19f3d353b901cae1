/*
 * Renders the shared block icon at a fixed 18 dp size, passing the caller's tint through
 * unchanged.
 */
package com.torrador.app.ui.profile

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.torrador.app.ui.components.BlockIcon

@Composable
internal fun BlockIconTint(tint: Color) {
    BlockIcon(tint = tint, modifier = Modifier.size(18.dp))
}
