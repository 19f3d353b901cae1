/*
 * Supplies a settings icon built from the Material filled lock vector.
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

/**
 * Draws the vector through material3 Icon in the caller's tint at 20 dp square; the null
 * contentDescription leaves it out of accessibility announcements.
 */
internal val SettingsLockIconLambda: @Composable (Color) -> Unit = { tint ->
    Icon(
        Icons.Filled.Lock,
        contentDescription = null,
        tint = tint,
        modifier = Modifier.size(20.dp)
    )
}
