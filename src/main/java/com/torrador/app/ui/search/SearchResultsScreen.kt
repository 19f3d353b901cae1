package com.torrador.app.ui.search

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.torrador.app.ui.components.SectionHeader

// --- Cached lambdas for SearchResultsScreen.kt (Compose stability) ---
private val searchResultsBackIconLambda: @Composable () -> Unit = { Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back to search",
            modifier = Modifier.size(22.dp),
            tint = MaterialTheme.colorScheme.onBackground,
        ) }
/**
 * Typed like lazy-list item content so it passes straight to item(); 14dp replaces SectionHeader's
 * default top padding.
 */
private val searchResultsTopResultHeaderLambda: @Composable (LazyItemScope) -> Unit = { SectionHeader(title = "Top result", topPadding = 14.dp) }
/**
 * Created once at file level, so the spacer item gets the same instance on every recomposition.
 */
private val searchResultsSpacer28Lambda: @Composable (LazyItemScope) -> Unit = { Spacer(Modifier.height(28.dp)) }
