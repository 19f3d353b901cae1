/*
 * Holds composable lambdas for the Search tab's lazy list as private top-level values: a bold
 * "Search" title, three identical 24 dp spacers, headers for the Explore, Quick picks and Featured
 * sections, and a small microphone icon labelled for voice search.
 */
package com.torrador.app.ui.search

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.torrador.app.ui.components.MicIcon
import com.torrador.app.ui.components.SectionHeader

// --- Cached lambdas for SearchTab.kt (Compose stability) ---
private val searchTabTitleLambda: @Composable (LazyItemScope) -> Unit = { Text(
                "Search",
                modifier = Modifier.padding(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 12.dp),
                style = MaterialTheme.typography.headlineMedium,
                color = MaterialTheme.colorScheme.onBackground,
                fontWeight = FontWeight.Bold,
            ) }
/**
 * Vertical gap of 24 dp between blocks of the tab.
 */
private val searchTabSpacer24Lambda: @Composable (LazyItemScope) -> Unit = { Spacer(Modifier.height(24.dp)) }
private val searchTabSpacer24bLambda: @Composable (LazyItemScope) -> Unit = { Spacer(Modifier.height(24.dp)) }
/**
 * The Explore header gets 18 dp of top padding, Featured gets 22 dp, and Quick picks keeps
 * SectionHeader's default.
 */
private val searchTabExploreHeaderLambda: @Composable (LazyItemScope) -> Unit = { SectionHeader(title = "Explore", topPadding = 18.dp) }
private val searchTabQuickPicksHeaderLambda: @Composable (LazyItemScope) -> Unit = { SectionHeader(title = "Quick picks") }
/**
 * The larger top padding keeps this header clear of the block above it.
 */
private val searchTabFeaturedHeaderLambda: @Composable (LazyItemScope) -> Unit = { SectionHeader(title = "Featured", topPadding = 22.dp) }
private val searchTabSpacer24cLambda: @Composable (LazyItemScope) -> Unit = { Spacer(Modifier.height(24.dp)) }
/**
 * The microphone is 18 dp and tinted with onSurfaceVariant. Its content description gives screen
 * readers a label for the voice search action.
 */
private val searchTabVoiceIconLambda: @Composable () -> Unit = { MicIcon(
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.size(18.dp),
                    contentDescription = "Search by voice",
                ) }
