/*
 * Pairs a MainTab with its label and an icon composable that takes a tint, a modifier and the
 * selected state.
 */
package com.torrador.app.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

data class TabItem(
    val tab: MainTab,
    val label: String,
    val icon: @Composable (Color, Modifier, Boolean) -> Unit,
)
