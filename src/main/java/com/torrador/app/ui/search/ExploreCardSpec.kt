package com.torrador.app.ui.search

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.torrador.app.browse.SearchFilter

/**
 * An Explore card: the filter it applies, its title, tint and icon.
 */
private data class ExploreCardSpec(
    val filter: SearchFilter,
    val title: String,
    val tint: Color,
    val icon: @Composable (Color, Modifier) -> Unit,
)
