package com.torrador.app.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.torrador.app.ui.components.HistoryIcon

// Icon slots for the account menu entries; each takes the entry's tint and modifier.

internal val HistoryIconLambda: @Composable (tint: Color, mod: Modifier) -> Unit = { tint, mod ->
    HistoryIcon(tint, mod)
}
