package com.torrador.app.ui.artist

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import kotlin.math.abs

private val SlideDistance = 28.dp

/** Share of opacity lost when a pane is fully offset. */
private const val FadeDepth = 0.8f

/**
 * Remembers the directional slide+fade transition that plays whenever the
 * selected pane index changes.
 *
 * On a change the offset snaps to 1 when moving to a higher index and to -1
 * otherwise, then animates back to 0.
 */
@Composable
fun rememberPaneMotion(selectedIndex: Int): PaneMotion {
    val progress = remember { Animatable(0f) }
    val lastIndex = remember { mutableIntStateOf(selectedIndex) }

    LaunchedEffect(selectedIndex) {
        // On first composition lastIndex already equals selectedIndex, so the initial pane appears
        // without motion.
        if (selectedIndex == lastIndex.intValue) return@LaunchedEffect

        // A higher index starts the pane offset to the right, so it slides in leftward.
        val direction = if (selectedIndex > lastIndex.intValue) 1f else -1f
        // Stored before the suspending calls, so if a newer index cancels this effect
        // mid-animation, its direction is judged against this pane.
        lastIndex.intValue = selectedIndex
        // Jumps straight to ±1 even while an earlier slide is still running.
        progress.snapTo(direction)
        progress.animateTo(0f, tween(durationMillis = 190, easing = FastOutSlowInEasing))
    }

    // progress never changes, so one PaneMotion is kept across recompositions.
    return remember(progress) { PaneMotion(progress.asState()) }
}

/** Applies the current [PaneMotion] slide + fade to this pane's content. */
fun Modifier.paneMotion(motion: PaneMotion): Modifier = graphicsLayer {
    val progress = motion.fraction
    translationX = SlideDistance.toPx() * progress
    // At progress 1 the pane sits 28dp to the right at alpha 0.2; at -0.5 it sits 14dp to the left
    // at alpha 0.6.
    alpha = 1f - abs(progress) * FadeDepth
}

/**
 * A single lazy item rendered inside the selected pane, with the directional
 * motion applied to it on every pane switch.
 */
fun LazyListScope.paneItem(motion: PaneMotion, key: Any? = null, content: @Composable () -> Unit) =
    item(key = key) {
        Box(modifier = Modifier.fillMaxWidth().paneMotion(motion)) { content() }
    }

/**
 * A lazy `items` block rendered inside the selected pane, with directional
 * motion applied to every row.
 */
fun <T> LazyListScope.paneItems(motion: PaneMotion, values: List<T>, key: ((T) -> Any)? = null, itemContent: @Composable (T) -> Unit) =
    items(count = values.size, key = key?.let { keyOf -> { index: Int -> keyOf(values[index]) } }) { index ->
        Box(modifier = Modifier.fillMaxWidth().paneMotion(motion)) { itemContent(values[index]) }
    }

/**
 * Indexed variant of [paneItems]: key and content also receive the row index.
 */
fun <T> LazyListScope.paneItemsIndexed(motion: PaneMotion, values: List<T>, key: ((index: Int, item: T) -> Any)? = null, itemContent: @Composable (index: Int, item: T) -> Unit) =
    items(count = values.size, key = key?.let { keyOf -> { index: Int -> keyOf(index, values[index]) } }) { index ->
        Box(modifier = Modifier.fillMaxWidth().paneMotion(motion)) { itemContent(index, values[index]) }
    }
