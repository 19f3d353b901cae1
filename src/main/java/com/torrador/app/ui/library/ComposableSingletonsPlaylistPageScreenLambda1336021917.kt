package com.torrador.app.ui.library

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Edit icon drawn in the tint passed by the caller.
@Suppress("ktlint:standard:function-naming")
internal val editIcon: @Composable ((Color) -> Unit) =
    { tint: Color ->
        Icon(
            imageVector = Icons.Filled.Edit,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = tint,
        )
    }
