package com.torrador.app.ui.profile

import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.torrador.app.ui.components.TrashIcon

// The passed tint is ignored; the icon always uses the theme's error color.
@Composable
internal fun TrashIconTint(tint: Color) {
    // Size is fixed at 20 dp; changing the color means editing here, not at the caller.
    TrashIcon(tint = MaterialTheme.colorScheme.error, modifier = Modifier.size(20.dp))
}
