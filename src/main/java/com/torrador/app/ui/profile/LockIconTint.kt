/*
 * Draws the Material filled lock icon at a fixed 20 dp size in the caller's tint.
 */
package com.torrador.app.ui.profile

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun LockIconTint(tint: Color) {
    // A null content description marks the icon as decorative, so screen readers skip it.
    Icon(Icons.Filled.Lock, contentDescription = null, tint = tint, modifier = Modifier.size(20.dp))
}
