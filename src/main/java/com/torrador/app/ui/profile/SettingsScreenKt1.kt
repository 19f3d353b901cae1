/*
 * Supplies a 20dp filled person icon as a composable that takes a tint and applies the passed
 * color. Its null content description marks it as decoration for accessibility services.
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

internal val SettingsScreenKt1: @Composable (Color) -> Unit = { tint: Color ->
    Icon(
        imageVector = Icons.Filled.Person,
        contentDescription = null,
        modifier = Modifier.size(20.dp),
        tint = tint
    )
}
