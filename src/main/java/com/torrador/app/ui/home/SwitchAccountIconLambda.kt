/*
 * Adapts SwitchAccountIcon to the (tint, modifier) composable slot type, forwarding both arguments
 * unchanged and in their given order.
 */
package com.torrador.app.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.torrador.app.ui.components.SwitchAccountIcon

internal val SwitchAccountIconLambda: @Composable (tint: Color, mod: Modifier) -> Unit = { tint, mod ->
    SwitchAccountIcon(tint, mod)
}
