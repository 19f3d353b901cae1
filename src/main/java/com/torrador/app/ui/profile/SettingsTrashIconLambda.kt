/*
 * Supplies a settings icon whose colour comes from the theme rather than from the caller.
 */
package com.torrador.app.ui.profile

import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.torrador.app.ui.components.TrashIcon

/**
 * The Color argument is never read, so any tint a caller passes has no effect; TrashIcon always
 * takes the theme's error colour, at 20 dp square.
 */
internal val SettingsTrashIconLambda: @Composable (Color) -> Unit = {
    TrashIcon(
        tint = MaterialTheme.colorScheme.error,
        modifier = Modifier.size(20.dp)
    )
}
