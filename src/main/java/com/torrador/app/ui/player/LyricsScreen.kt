package com.torrador.app.ui.player

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrador.app.lyrics.Lyrics
import com.torrador.app.ui.components.ArtworkBackdrop
import com.torrador.app.ui.components.rememberArtworkColor
import com.torrador.app.ui.theme.AppShapes
import kotlin.math.abs

/** Fraction of the viewport height the active lyric line settles at — above dead centre. */
private const val ANCHOR_FRACTION = 0.32f

/**
 * After a drag starts, auto-follow stays off for this long (4 s) so the reader can browse; a new
 * line arriving within the window is not scrolled to.
 */
private const val RESUME_AFTER_MS = 4000L
/**
 * Duration of the glide to the next line. The same tween is used whether the step is small or
 * nearly a full viewport.
 */
private const val SLIDE_MS = 420

// Baseline lift applied to inactive lines; active lines settle to 0 via spring.
private const val RISE_FROM = 22f

/**
 * Album-art-tinted fullscreen lyrics.
 *
 * The active line is bold and pulled into focus by a scale + lift, while every
 * other line is secondary, lower-contrast text that fades (never blurs).
 * Emphasis is carried entirely by weight, colour and scale — there is no blur
 * and no word-by-word sweep. The supplied lines are rendered verbatim.
 */
@Composable
fun LyricsScreen(
    lyrics: Lyrics,
    title: String,
    artistName: String?,
    artworkUrl: String?,
    positionMs: Long,
    onSeek: ((Long) -> Unit)?,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val bg = MaterialTheme.colorScheme.background
    val art = rememberArtworkColor(artworkUrl, bg)
    // Blended 72% toward the background, so the gradient's top carries only a faint artwork tint.
    val top = lerp(art, bg, 0.72f)
    val listState = rememberLazyListState()
    // Recomputed only when the position changes. The follow effect keys on the resulting index, so
    // a scroll is launched once per line change, not once per position tick. A negative index
    // means no line is active yet.
    val activeIndex = remember(lyrics, positionMs) { lyrics.activeLineAt(positionMs) }
    val synced = lyrics.isSynced

    // Keyed to the song, so a new track starts following the active line
    // right away instead of waiting out the previous track's touch.
    val touched = remember(lyrics.songId) { mutableLongStateOf(0L) }
    // Only drag starts are recorded. A touch timestamp of 0 means no drag yet, so following works
    // from the first line.
    LaunchedEffect(listState, touched) {
        listState.interactionSource.interactions.collect {
            if (it is DragInteraction.Start) touched.longValue = System.currentTimeMillis()
        }
    }
    // Glide into focus once per line — never per tick — and leave manual
    // scrolling alone for a few seconds before reclaiming the view.
    LaunchedEffect(activeIndex, synced) {
        if (!synced || activeIndex < 0) return@LaunchedEffect
        // Uses wall-clock time on both sides, matching how the touch time is stamped.
        if (System.currentTimeMillis() - touched.longValue < RESUME_AFTER_MS) return@LaunchedEffect
        val info = listState.layoutInfo
        val height = info.viewportEndOffset - info.viewportStartOffset
        // Before the first layout the viewport has no height and the anchor cannot be placed, so
        // following waits for the next line change.
        if (height <= 0) return@LaunchedEffect
        // Example: for a viewport spanning 0..1000 px, the anchor is at 320 px.
        val anchorPx = info.viewportStartOffset + (height * ANCHOR_FRACTION).toInt()
        val active = info.visibleItemsInfo.find { it.index == activeIndex }
        if (active == null) {
            // Far away (fresh open, skip): land roughly near the anchor point.
            listState.scrollToItem(activeIndex, scrollOffset = -anchorPx)
            return@LaunchedEffect
        }
        // Example: if the active line's top is at 700 px and the anchor is at 320 px, the list
        // scrolls forward 380 px. A line above the anchor gives a negative delta and scrolls back.
        val delta = (active.offset - anchorPx).toFloat()
        // Under 2 px the line is already at the anchor, so an animation would only jitter.
        if (abs(delta) < 2f) return@LaunchedEffect
        // Gliding across most of a screen looks like a scroll race, so large moves jump instead.
        if (abs(delta) > height * 0.9f) {
            listState.scrollToItem(activeIndex, scrollOffset = -anchorPx)
            return@LaunchedEffect
        }
        listState.animateScrollBy(delta, tween(SLIDE_MS, easing = FastOutSlowInEasing))
    }

    Box(modifier.fillMaxSize().background(bg)) {
        // Artwork backdrop behind the reading plane.
        ArtworkBackdrop(artworkUrl, bg, Modifier.fillMaxSize())

        // Reading plane: fades from the artwork tint into the background.
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    0f to top,
                    0.6f to bg,
                    1f to bg,
                ),
            ),
        )
        Column(Modifier.fillMaxSize().statusBarsPadding()) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onClose) { Icon(LyricsIcons.Close(), "Close lyrics") }
                Column(Modifier.weight(1f)) {
                    Text(
                        title,
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.onBackground,
                        maxLines = 1,
                    )
                    artistName?.let {
                        Text(
                            it,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 1,
                        )
                    }
                }
            }

            LazyColumn(
                Modifier.fillMaxSize().navigationBarsPadding(),
                state = listState,
                contentPadding = PaddingValues(
                    start = 24.dp,
                    end = 24.dp, // breathing room so the focused line never kisses the edge
                    // Synced lyrics need room for the active line to settle high — at the
                    // focus anchor — and still reach the end of a long song. Unsynced text
                    // is one static block, so it only needs breathing room.
                    top = 20.dp,
                    bottom = if (lyrics.isSynced) 260.dp else 48.dp,
                ),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                // Rows are keyed by position. Repeated lines with identical text stay distinct,
                // and the active index maps straight onto the key.
                itemsIndexed(lyrics.lines, key = { i, _ -> i }) { i, line ->
                    LyricRow(
                        text = line.text,
                        isActive = i == activeIndex,
                        isPast = activeIndex >= 0 && i < activeIndex,
                        isSynced = lyrics.isSynced,
                        onClick = line.startMs?.let { start ->
                            if (onSeek != null && line.text.isNotBlank()) {
                                // Remembered per seek target so each row gets the same lambda
                                // instance across recompositions. Only non-blank lines with a
                                // start time get a seek target, and only when seeking is offered.
                                remember(onSeek, start) { { onSeek(start.toLong()) } }
                            } else {
                                null
                            }
                        },
                    )
                }
                // The footer is added only for unsynced text, which never has an active line.
                if (!lyrics.isSynced) {
                    item {
                        Text(
                            "Lyrics aren't synced for this track.",
                            style = MaterialTheme.typography.labelLarge,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(top = 18.dp),
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun LyricRow(
    text: String,
    isActive: Boolean,
    isPast: Boolean,
    isSynced: Boolean,
    onClick: (() -> Unit)?,
) {
    val onBg = MaterialTheme.colorScheme.onBackground
    val onVariant = MaterialTheme.colorScheme.onSurfaceVariant

    // Blank rows (instrumental/rest gaps) are just vertical breathing room.
    if (text.isBlank()) {
        // Blank lines stop here, before any animation state is created, so they have no highlight
        // and no tap target.
        Spacer(Modifier.height(18.dp))
        return
    }

    // Unsynced text never gets the scale or lift, even at the index that matches.
    val emphasized = isActive && isSynced
    // Colour sweeps over ~120 ms so a line catches up with the voice instead
    // of snapping when it becomes active.
    val color by animateColorAsState(
        targetValue = when {
            !isSynced -> onBg
            isActive -> onBg
            else -> onVariant
        },
        animationSpec = tween(durationMillis = 120),
        label = "lyricColor",
    )
    // Opacity steps between past, active and upcoming lines; it rides the
    // same 120 ms window as the colour so they read as one motion.
    val lift = if (emphasized) 0f else RISE_FROM

    val alpha by animateFloatAsState(
        targetValue = when {
            // Unsynced text is one evenly weighted block; all its lines share this opacity.
            !isSynced -> 0.92f
            isActive -> 1f
            // Past lines fade further than upcoming ones.
            isPast -> 0.38f
            else -> 0.6f
        },
        animationSpec = tween(durationMillis = 120),
        label = "lyricAlpha",
    )
    // The reveal: a live line settles up to the focus while a slight scale
    // lifts it into place. All motion is compositor-space transforms: no blur
    // and no glyph relayout.
    val scale by animateFloatAsState(
        targetValue = if (emphasized) 1.04f else 1f,
        animationSpec = tween(durationMillis = 260, easing = FastOutSlowInEasing),
        label = "lyricScale",
    )
    // Inactive lines sit 22 px lower. A damping ratio below 1 lets the active line overshoot
    // slightly as it settles at 0.
    val rise by animateFloatAsState(
        targetValue = lift,
        animationSpec = spring(dampingRatio = 0.68f, stiffness = 200f),
        label = "lyricRise",
    )

    Box(
        Modifier
            .fillMaxWidth()
            .graphicsLayer {
                // Scaling in the graphics layer does not change the measured size, so a 1.04× line
                // does not push its neighbours.
                scaleX = scale
                scaleY = scale
                translationY = rise
                // Scale from the start edge, vertically centred.
                transformOrigin = TransformOrigin(0f, 0.5f)
            }
            .clip(AppShapes.chip)
            .then(if (onClick != null) Modifier.clickable { onClick() } else Modifier)
            .padding(horizontal = 4.dp, vertical = 6.dp)
            .alpha(alpha),
    ) {
        Text(
            text,
            fontSize = if (isSynced) 24.sp else 19.sp,
            // Emphasis is carried by weight.
            fontWeight = if (isActive) FontWeight.Bold else FontWeight.SemiBold,
            lineHeight = if (isSynced) 32.sp else 27.sp,
            color = color,
            textAlign = TextAlign.Start,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
