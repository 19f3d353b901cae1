package com.torrador.app.ui.search

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.torrador.app.ui.components.ShuffleIcon

// --- Cached lambdas for ExploreDoorPages.kt (Compose stability) ---
private val exploreShuffleIconLambda: @Composable (Color) -> Unit = { tint -> ShuffleIcon(tint, Modifier.size(24.dp)) }
/**
 * File-level, so each use gets one stable instance; its type matches lazy-list item content, so it
 * passes straight to item().
 */
private val exploreSpacer28Lambda: @Composable (LazyItemScope) -> Unit = { Spacer(Modifier.height(28.dp)) }
