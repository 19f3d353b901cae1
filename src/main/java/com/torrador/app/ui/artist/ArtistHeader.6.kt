package com.torrador.app.ui.artist

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrador.app.artist.ArtistTab
import com.torrador.app.ui.components.pressScale
import com.torrador.app.ui.components.rememberPressInteractionSource
import kotlin.math.roundToInt
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

// A horizontally scrollable strip of tabs with a sliding indicator pill that follows the selected tab.
@Composable
fun ArtistTabs(
    tabs: List<ArtistTab>,
    selected: ArtistTab,
    onSelect: (ArtistTab) -> Unit,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    val listState = rememberScrollState()
    // Per-tab measured bounds (x, width) in px, keyed by tab. The pill follows the SELECTED one.
    val tabBounds = remember(tabs) { mutableStateMapOf<ArtistTab, Pair<Int, Int>>() }
    // Null until the selected tab has been measured; both effects below return early on null and
    // rerun once onGloballyPositioned records its bounds.
    val target = tabBounds[selected]
    val spec = spring<Float>(dampingRatio = 0.78f, stiffness = 420f)
    // These start at 0, but the pill is only drawn once pillPlaced is set by the first snap, so
    // that 0 is never shown.
    val px = remember { Animatable(0f) }
    val pw = remember { Animatable(0f) }
    var pillPlaced by remember { mutableStateOf(false) }

    // ── Pill: glide to the selected tab's bounds. After the first placement the pill SLIDES between
    // tabs; only the very first placement snaps so it never visibly flies in from 0.
    LaunchedEffect(target) {
        val (tx, tw) = target ?: return@LaunchedEffect
        if (!pillPlaced) {
            px.snapTo(tx.toFloat()); pw.snapTo(tw.toFloat()); pillPlaced = true
        } else {
            // Waits for both springs, which run side by side so x and width move together. A new
            // target cancels this effect, and the next animateTo starts from the current values,
            // so the pill turns mid-flight instead of jumping.
            coroutineScope {
                launch { px.animateTo(tx.toFloat(), spec) }
                launch { pw.animateTo(tw.toFloat(), spec) }
            }
        }
    }
    // ── Scroll the selected tab into view ONLY when it falls outside the visible stretch of the row
    // (with a 24dp margin). Tabs already visible are left exactly where they are.
    val viewport = listState.viewportSize
    // Also keyed on the viewport: on the first pass it can still be 0, and the effect has to run
    // again once the row has a size.
    LaunchedEffect(target, viewport) {
        val (ix, iw) = target ?: return@LaunchedEffect
        val visible = listState.viewportSize
        // A zero viewport means the row is not laid out yet. Any target computed from it would be
        // wrong.
        if (visible == 0) return@LaunchedEffect
        // Example at density 3: pad is 72px. For a visible width of 1080, scroll 0, ix 1000 and iw
        // 200, itemR is 1272, so the scroll target is 1272 - 1080 = 192.
        val pad = with(density) { 24.dp.roundToPx() }
        val itemL = ix - pad
        val scrollTarget = if (itemL < listState.value) {
            itemL
        } else {
            val itemR = ix + iw + pad
            if (itemR > listState.value + visible) itemR - visible else null
        }
        if (scrollTarget != null) {
            // itemL goes negative for a tab near the start, and itemR - visible can pass the end,
            // so clamp to the real scroll range.
            listState.animateScrollTo(scrollTarget.coerceIn(0, listState.maxValue))
        }
    }
    // Neutral, theme-aware dim fill so the selected tab reads against both the black and white
    // palettes.
    val activeTabFillColor = MaterialTheme.colorScheme.onBackground.copy(0.11f)
    // The pill layer is drawn first in the Box, so it sits BEHIND the tab labels.
    Column(modifier = modifier.fillMaxWidth()) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(listState)
                .padding(horizontal = 14.dp, vertical = 0.dp),
        ) {
            // ── Pill, BEHIND the labels: a short, low sliding underline. BottomStart + absolute x
            // offset so it never moves the Row layout.
            if (pillPlaced) {
                // The inset equals the tab's 16dp horizontal padding, so the underline spans only
                // the label. A tab narrower than twice the inset gets width 0, not a negative
                // width.
                val inset = with(density) { 16.dp.toPx() }
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .offset { IntOffset((px.value + inset).roundToInt(), 0) }
                        .width(with(density) { (pw.value - inset * 2f).coerceAtLeast(0f).toDp() })
                        .height(3.dp)
                        .clip(RoundedCornerShape(topStart = 3.dp, topEnd = 3.dp))
                        .background(MaterialTheme.colorScheme.onBackground),
                )
            } else {
                // ── Pill, BEHIND the labels: a capsule sliding between tabs. Offset + fixed height;
                // x/w animate in pixel space.
                if (pillPlaced) {
                    Box(
                        modifier = Modifier
                            .offset { IntOffset(px.value.roundToInt(), 0) }
                            .width(with(density) { pw.value.toDp() })
                            .height(38.dp)
                            .clip(CircleShape)
                            .background(activeTabFillColor),
                    )
                }
            }

            Row(verticalAlignment = Alignment.CenterVertically) {
                tabs.forEach { tab ->
                    val isSelected = tab == selected
                    // Ink doesn't snap on tap: it colour-animates from the outgoing selection to the
                    // new one.
                    val ink by animateColorAsState(
                        targetValue = if (isSelected) {
                            MaterialTheme.colorScheme.onBackground
                        } else {
                            MaterialTheme.colorScheme.onSurfaceVariant
                        },
                        animationSpec = tween(220),
                        label = "tabInk",
                    )
                    // One source feeds both clickable and pressScale, so the scale follows the
                    // same press as the click.
                    val interactionSource = rememberPressInteractionSource()

                    Box(
                        modifier = Modifier
                            .onGloballyPositioned { coords ->
                                val x = coords.positionInParent().x.roundToInt()
                                // Measured before the padding modifier, so this width includes the
                                // 16dp on each side.
                                val width = coords.size.width
                                // Only RECORD this tab's bounds — DON'T scroll here. The scroll is
                                // handled by the `target` LaunchedEffect above.
                                tabBounds[tab] = x to width
                            }
                            .height(46.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .clickable(
                                interactionSource = interactionSource,
                                indication = null,
                                role = Role.Tab,
                                onClick = { onSelect(tab) },
                            )
                            .pressScale(interactionSource)
                            .padding(horizontal = 16.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = tab.label,
                            color = ink,
                            fontSize = 15.sp,
                            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                            maxLines = 1,
                        )
                    }
                }
            }
        }
        HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(0.35f))
    }
}
