/*
 * Renders a four-tab bottom navigation row from a fixed item list. BottomBar turns each item into
 * a TabButton, marks the one whose tab equals the caller's selected tab, and passes taps to
 * onSelect without holding any selection state itself. Each TabButton animates its tint and pill
 * background when selection changes, crossfades its icon between active and inactive forms, and
 * plays a press bounce through an Animatable run in a remembered coroutine scope. Every icon is a
 * composable lambda taking tint, modifier and active flag, so vector icons and the hand-drawn
 * search glyph are called the same way.
 */
package com.torrador.app.ui.navigation

import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torrador.app.ui.components.LibraryStackIcon
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * Bottom navigation: Home, Search, Library and Profile evenly spaced on a bar
 * background, the active tab shown on a subtle pill, and a quick bounce on press.
 */
private val items = listOf(
    TabItem(MainTab.HOME, "Home", vector(Icons.Filled.Home, Icons.Outlined.Home)),
    TabItem(MainTab.SEARCH, "Search", { tint, mod, active -> SearchGlyph(tint, mod, bold = active) }),
    TabItem(MainTab.LIBRARY, "Library", { tint, mod, _ -> LibraryStackIcon(tint, mod) }),
    TabItem(MainTab.PROFILE, "Profile", vector(Icons.Filled.Person, Icons.Outlined.Person)),
)

/**
 * Tab buttons use fillMaxHeight, so their tap area spans this full height.
 */
private val BarHeight = 56.dp

/**
 * Adapts a pair of vector icons to the shared icon lambda, drawing on when active and off
 * otherwise, with no content description on the icon.
 */
private fun vector(
    on: ImageVector,
    off: ImageVector,
): @Composable (Color, Modifier, Boolean) -> Unit = { tint, mod, active ->
    Icon(imageVector = if (active) on else off, contentDescription = null, modifier = mod, tint = tint)
}

@Composable
private fun SearchGlyph(tint: Color, mod: Modifier, bold: Boolean) {
    // Widths are in units of the 24-unit design grid, and are scaled by s below.
    val stroke = if (bold) 3.1f else 2.1f
    Canvas(modifier = mod) {
        // s maps the 24-unit grid onto the canvas's smaller side; for example, a 21dp box at 3x
        // density is 63px, so s is 2.625 and the ring radius of 6.6 units becomes about 17.3px.
        val s = size.minDimension / 24f
        drawCircle(tint, 6.6f * s, Offset(10.2f * s, 10.2f * s), style = Stroke(width = stroke * s))
        // The handle runs diagonally outward from near the ring's lower-right edge and is 0.4
        // units heavier than the ring, so 3.5 units when bold.
        drawLine(
            tint,
            Offset(15.1f * s, 15.1f * s),
            Offset(20.4f * s, 20.4f * s),
            strokeWidth = (stroke + 0.4f) * s,
            cap = StrokeCap.Round,
        )
    }
}

@Composable
fun BottomBar(
    selected: MainTab,
    onSelect: (MainTab) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = modifier,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.background)
                .padding(horizontal = 6.dp)
                .height(BarHeight),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Buttons are laid out in list order; weight(1f) gives all four equal widths, and
            // exactly one is selected when selected matches one item's tab.
            items.forEach { item ->
                TabButton(
                    item = item,
                    selected = selected == item.tab,
                    onClick = { onSelect(item.tab) },
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

@Composable
private fun TabButton(
    item: TabItem,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The same tint colours the label, so the icon and text fade together over 180ms.
    val tint by animateColorAsState(
        targetValue = if (selected) MaterialTheme.colorScheme.onBackground else MaterialTheme.colorScheme.onSurfaceVariant,
        animationSpec = tween(180),
        label = "tabTint",
    )

    // Only opacity animates, from 0 to 0.11 alpha of onBackground, so an unselected pill is
    // invisible.
    val pill by animateColorAsState(
        targetValue = MaterialTheme.colorScheme.onBackground.copy(alpha = if (selected) 0.11f else 0f),
        animationSpec = tween(200),
        label = "tabPill",
    )

    // Starts at scale 1, and is remembered per button so the value survives recomposition.
    val bounce = remember { Animatable(1f) }
    val scope = rememberCoroutineScope()
    // Passing this source with a null indication suppresses the default press ripple.
    val interaction = remember { MutableInteractionSource() }

    Column(
        modifier = modifier
            .clickable(
                interactionSource = interaction,
                indication = null,
                onClick = {
                    scope.launch {
                        // The button squeezes to 82% in 70ms, then springs back with damping 0.45,
                        // overshooting past 1 before settling; onClick runs straight away rather
                        // than waiting for this.
                        bounce.animateTo(0.82f, animationSpec = tween(70))
                        bounce.animateTo(1f, animationSpec = spring(dampingRatio = 0.45f, stiffness = 400f))
                    }
                    onClick()
                },
            )
            .fillMaxHeight(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // graphicsLayer scales only at draw time, so the bounce never changes layout size;
        // clipping the 58 by 30dp box to CircleShape gives a rounded pill.
        Box(
            modifier = Modifier
                .graphicsLayer { scaleX = bounce.value; scaleY = bounce.value }
                .size(width = 58.dp, height = 30.dp)
                .clip(CircleShape)
                .background(pill),
            contentAlignment = Alignment.Center,
        ) {
            // Icon swap animated with a quick crossfade between the
            // inactive and active variants.
            Crossfade(
                targetState = selected,
                animationSpec = tween(180),
                label = "tabIconFill",
            ) { active ->
                item.icon(tint, Modifier.size(21.dp), active)
            }
        }
        Spacer(Modifier.height(2.dp))
        // The label is held to one line with a fixed 12sp line height.
        Text(
            text = item.label,
            color = tint,
            fontSize = 10.5.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 12.sp,
            maxLines = 1,
        )
    }
}
