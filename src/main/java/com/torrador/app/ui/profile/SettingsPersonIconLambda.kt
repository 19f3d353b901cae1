/*
 * Supplies a settings icon built from the Material filled person vector.
 */
package com.torrador.app.ui.profile

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Draws the vector through material3 Icon in the caller's tint at 20 dp square; the null
 * contentDescription leaves it out of accessibility announcements.
 */
internal val SettingsPersonIconLambda: @Composable (Color) -> Unit = { tint ->
    Icon(
        Icons.Filled.Person,
        contentDescription = null,
        tint = tint,
        modifier = Modifier.size(20.dp)
    )
}
