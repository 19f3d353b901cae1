package com.torrador.app.ui.navigation

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.flow.filter

/**
 * Scrolls the lazy list back to its first item whenever [tab] is reselected.
 * A list scrolled far down first jumps close to the top, then animates the rest.
 */
@Composable
fun ScrollToTopOnReselect(tab: MainTab, listState: LazyListState) {
    // Collecting restarts if the tab or list state changes. Reselects emitted while nothing
    // collects are lost.
    LaunchedEffect(tab, listState) {
        TabReselects.events.filter { it == tab }.collect { listState.glideToTop() }
    }
}

// Index to jump to before animating, so the animated part of the scroll stays short.
private const val GLIDE_FROM = 6

/**
 * For example, from index 40 the list jumps to 6 and then animates to 0. At index 6 or lower it
 * only animates.
 */
suspend fun LazyListState.glideToTop() {
    // jump to GLIDE_FROM first so only the last few items are animated
    if (firstVisibleItemIndex > GLIDE_FROM) scrollToItem(GLIDE_FROM)
    animateScrollToItem(0)
}
