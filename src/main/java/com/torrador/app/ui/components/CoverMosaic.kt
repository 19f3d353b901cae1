package com.torrador.app.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import kotlinx.coroutines.delay

/**
 * A mosaic of album cover "tiles": one full cover when there are fewer than four
 * covers, a 2x2 otherwise. Each cover path is turned into an image URL by [urlFor].
 *
 * When [cycleMs] > 0 and there are more than four covers, each tile cycles through
 * every available cover (round-robin, de-phased so the four tiles clearly alternate).
 */
@Composable
fun CoverMosaic(
    covers: List<String>,
    urlFor: (String) -> String,
    modifier: Modifier = Modifier,
    cycleMs: Long = 0,
) {
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        when {
            covers.isEmpty() -> Unit
            // With one to three covers, only the first is shown.
            covers.size < 4 -> Tile(covers.first(), urlFor, Modifier.fillMaxSize())
            else -> Column(Modifier.fillMaxSize()) {
                Row(Modifier.fillMaxWidth().weight(1f)) {
                    // Tiles are indexed 0 top-left to 3 bottom-right; without cycling each shows
                    // covers[corner].
                    MosaicTile(covers, 0, urlFor, cycleMs, Modifier.weight(1f).fillMaxSize())
                    MosaicTile(covers, 1, urlFor, cycleMs, Modifier.weight(1f).fillMaxSize())
                }
                Row(Modifier.fillMaxWidth().weight(1f)) {
                    MosaicTile(covers, 2, urlFor, cycleMs, Modifier.weight(1f).fillMaxSize())
                    MosaicTile(covers, 3, urlFor, cycleMs, Modifier.weight(1f).fillMaxSize())
                }
            }
        }
    }
}

/** One mosaic tile, cycling through [covers] round-robin (offset by [corner]) with a fade. */
@Composable
private fun MosaicTile(
    covers: List<String>,
    corner: Int,
    urlFor: (String) -> String,
    cycleMs: Long,
    modifier: Modifier,
) {
    // Keyed on covers so a new list restarts every tile at its own corner instead of keeping a
    // stale step.
    val step = remember(covers) { mutableIntStateOf(0) }
    // With exactly four covers, step * 4 mod 4 adds nothing, so cycling would only reload the same
    // cover.
    if (cycleMs > 0 && covers.size > 4) {
        LaunchedEffect(covers, cycleMs, corner) {
            // De-phase the four tiles by a quarter cycle each so they never swap at once.
            delay((cycleMs / 4) * corner)
            // Runs until the effect is cancelled, which happens when a key changes or the tile
            // leaves composition.
            while (true) {
                delay(cycleMs)
                step.intValue++
            }
        }
    }
    // mod keeps the index non-negative. Example: 6 covers, corner 1 gives indices 1, 5, 3, 1 as
    // step goes 0 to 3.
    val path = covers[(corner + step.intValue * 4).mod(covers.size)]
    // A fade plays only when the path changes, so an equal next cover shows no transition.
    AnimatedContent(
        targetState = path,
        modifier = modifier,
        transitionSpec = { fadeIn(tween(420)) togetherWith fadeOut(tween(420)) },
        label = "mosaicTile",
    ) { current -> Tile(current, urlFor, Modifier.fillMaxSize()) }
}

@Composable
private fun Tile(path: String, urlFor: (String) -> String, modifier: Modifier) {
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current).data(urlFor(path)).build(),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
    }
}
