/*
 * Draws a stateless selector whose highlighted tab comes entirely from the caller's selected
 * index. Taps only report a new index through onSelect, so the caller must store it and recompose
 * with it for the highlight to move. Each label gets its own column, whose bold text, color and
 * animated underline all follow from comparing its index with selected. Below the row, a divider
 * spans the full width.
 */
package com.torrador.app.ui.components

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Secondary tab bar: a row of equally wide text tabs with an animated
 * underline under the selected one, followed by a thin divider.
 */
@Composable
fun SubTabs(
    tabs: List<String>,
    selected: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Empty lists return too, and the divider is skipped along with the tabs, so the composable
    // takes no space.
    if (tabs.size < 2) return // fewer than two tabs: no bar

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // An out-of-range selected, such as 5 with three tabs, matches no index, so every tab
            // is drawn unselected with no underline.
            tabs.forEachIndexed { index, label ->
                val isSelected = index == selected
                val textColor = if (isSelected) {
                    MaterialTheme.colorScheme.onBackground
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                }
                // Weight 1 splits the row evenly, so with three tabs each column gets a third of
                // the width inside the 8dp side padding. Taps on the already selected tab are
                // ignored, so onSelect fires only on a change.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .clickable(onClick = { if (!isSelected) onSelect(index) })
                        .padding(horizontal = 4.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // One line with an ellipsis keeps long labels inside the tab's fixed share of
                    // the width.
                    Text(
                        text = label,
                        modifier = Modifier.padding(vertical = 10.dp, horizontal = 0.dp),
                        style = MaterialTheme.typography.titleSmall,
                        color = textColor,
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    // Each tab owns its own animation, so on a switch the old tab's underline
                    // shrinks from 26dp to 0dp while the new one grows over the same 260ms.
                    val underlineWidth by animateDpAsState(
                        targetValue = if (isSelected) 26.dp else 0.dp,
                        animationSpec = tween(
                            durationMillis = 260,
                            easing = FastOutSlowInEasing,
                        ),
                        label = "subTabUnderline",
                    )
                    // At 0dp width the box draws nothing but still takes 2dp of height, which
                    // keeps every tab the same height.
                    Box(
                        modifier = Modifier
                            .height(2.dp)
                            .width(underlineWidth)
                            .background(MaterialTheme.colorScheme.primary),
                    )
                }
            }
        }
        // Drawn once under the whole row rather than per tab, so it also spans the row's 8dp side
        // padding.
        HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.5f))
    }
}
