/*
 * Holds composable lambdas as private top-level values: 10 dp and 24 dp vertical spacers written
 * as lazy list item content, and a 24 dp shuffle icon.
 */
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

// --- Cached lambdas for BrowsePages.kt (Compose stability) ---
private val browseSpacer10Lambda: @Composable (LazyItemScope) -> Unit = { Spacer(Modifier.height(10.dp)) }
private val browseSpacer24Lambda: @Composable (LazyItemScope) -> Unit = { Spacer(Modifier.height(24.dp)) }
/**
 * The icon size is fixed here, but the tint comes from each call, so one instance works with any
 * color scheme.
 */
private val browseShuffleIconLambda: @Composable (Color) -> Unit = { tint -> ShuffleIcon(tint, Modifier.size(24.dp)) }
private val browseSpacer24bLambda: @Composable (LazyItemScope) -> Unit = { Spacer(Modifier.height(24.dp)) }
