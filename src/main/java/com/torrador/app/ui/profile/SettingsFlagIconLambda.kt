/*
 * Supplies a settings icon as a reusable composable value.
 */
package com.torrador.app.ui.profile

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.torrador.app.ui.components.BlockIcon

/**
 * Passes the caller's tint straight to BlockIcon and pins it to an 18 dp square, one dp smaller
 * than neighbouring icons.
 */
internal val SettingsFlagIconLambda: @Composable (Color) -> Unit = { tint ->
    BlockIcon(tint = tint, modifier = Modifier.size(18.dp))
}
