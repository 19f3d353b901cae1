/*
 * Renders the shared Instagram icon at a fixed 19 dp size, passing the caller's tint through
 * unchanged.
 */
package com.torrador.app.ui.profile

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.torrador.app.ui.components.InstagramIcon

@Composable
internal fun InstagramIconTint(tint: Color) {
    InstagramIcon(tint = tint, modifier = Modifier.size(19.dp))
}
