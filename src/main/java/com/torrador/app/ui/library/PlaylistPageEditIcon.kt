package com.torrador.app.ui.library

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Color-tinted "Edit" glyph used on the playlist page. */
internal val PlaylistPageEditIcon: @Composable (Color) -> Unit =
    { tint ->
        Icon(
            Icons.Filled.Edit,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = tint,
        )
    }
