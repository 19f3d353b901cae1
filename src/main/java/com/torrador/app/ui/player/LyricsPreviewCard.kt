package com.torrador.app.ui.player

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrador.app.lyrics.Lyrics
import com.torrador.app.ui.theme.AppShapes

/**
 * Full-width rounded card showing a lyrics preview.
 * The dynamic artwork color fills the card; lyrics scroll vertically inside,
 * following the active line (karaoke-style). Tapping calls [onOpen].
 */
@Composable
fun LyricsPreviewCard(
    lyrics: Lyrics,
    positionMs: Long,
    artworkColor: Color,
    onOpen: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Muted tint blended from the artwork color toward the background. Ink
    // flips to dark on light tints so contrast is guaranteed.
    val cardColor = lerp(artworkColor, MaterialTheme.colorScheme.background, 0.55f)
    // 0.179 is the luminance where black and white text give equal contrast: (0.179+0.05)/0.05 ≈
    // 4.58 and 1.05/(0.179+0.05) ≈ 4.58.
    val ink = if (cardColor.luminance() > 0.179f) Color.Black else Color.White
    // Unsynced lyrics use -1, so no line is dimmed and the list never auto-scrolls.
    val active = if (lyrics.isSynced) lyrics.activeLineAt(positionMs) else -1

    // Modifier order matters: the first padding is an outer margin outside the clipped card, and
    // the last one insets the content inside the colored, clickable area.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .clip(AppShapes.card)
            .background(cardColor)
            .clickable(onClick = onOpen)
            .padding(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Small, understated text-only label above the lines.
        Text(
            text = "LYRICS",
            color = ink.copy(alpha = 0.55f),
            style = MaterialTheme.typography.labelSmall,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.2.sp,
            modifier = Modifier.padding(bottom = 10.dp),
        )
        // Memoize the line-text list so scrolling/animating doesn't re-allocate it.
        val texts = remember(lyrics) { lyrics.lines.map { it.text } }
        MovingLines(texts = texts, active = active, ink = ink)
    }
}

/** Fixed window height: how many lines are visible at once. */
private val WINDOW_HEIGHT = 104.dp

/**
 * Scrolling "moving lines": a small visible window that moves downward as the
 * active line advances. Inactive lines fade instead of scaling.
 */
@Composable
private fun MovingLines(texts: List<String>, active: Int, ink: Color) {
    val listState = rememberLazyListState()

    // Keep the line before the active one at the top of the window; scroll only
    // when there is an active line.
    LaunchedEffect(active) {
        // Keyed on the index, so this reruns only when the active line changes, not on every
        // position tick. A newer change cancels a scroll still in flight. Example: active 5 puts
        // item 4 at the top, and active 0 stays at item 0.
        if (active >= 0) listState.animateScrollToItem((active - 1).coerceAtLeast(0))
    }

    // At default font scale each line takes about 25sp + 8dp ≈ 33dp, so roughly three unwrapped
    // lines fit in 104dp.
    Box(modifier = Modifier.height(WINDOW_HEIGHT), contentAlignment = Alignment.TopStart) {
        LazyColumn(state = listState, modifier = Modifier.fillMaxWidth()) {
            // Keys are indices because line texts can repeat, and duplicate keys are not allowed
            // in a lazy list.
            itemsIndexed(texts, key = { index, _ -> index }) { index, text ->
                val alpha by animateFloatAsState(
                    targetValue = if (index == active || active < 0) 1f else 0.3f,
                    animationSpec = tween(durationMillis = 220),
                    label = "previewLineFade",
                )
                // Blank lines show a note glyph so gaps still take up a visible row.
                Text(
                    text = text.ifBlank { "♪" },
                    color = ink,
                    style = MaterialTheme.typography.titleMedium,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 25.sp,
                    modifier = Modifier
                        .fillMaxWidth()
                        .alpha(alpha)
                        .padding(bottom = 8.dp),
                )
            }
        }
    }
}
