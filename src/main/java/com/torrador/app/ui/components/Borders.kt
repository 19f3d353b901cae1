package com.torrador.app.ui.components

import androidx.compose.foundation.border
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/**
 * Standard hairline border for cards, rows and tiles. Using one place keeps
 * every elevated surface outlined the same way.
 */
@Composable
fun Modifier.hairlineBorder(shape: Shape): Modifier =
    this.border(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.7f), shape)
