/*
 * Renders the background picker from a BackgroundsUiState: a header with a back button, SubTabs
 * over BackgroundTab entries, an optional error line, then a loader, an empty message or a
 * two-column grid. A tab tap arrives as a position and is mapped back to an enum entry for
 * onSelectTab. The screen keeps no state of its own; which tab, which items and the loading or
 * empty case all come from the state. BackgroundTile draws each background with a check or lock
 * mark over its picture.
 */
package com.torrador.app.ui.backgrounds

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.torrador.app.backgrounds.AppBackground
import com.torrador.app.backgrounds.BackgroundTab
import com.torrador.app.backgrounds.BackgroundsUiState
import com.torrador.app.ui.components.AppLoader
import com.torrador.app.ui.components.SubTabs

/**
 * The profile background picker: Featured and All tabs over a grid of tiles. Tapping a tile
 * chooses it, tapping the chosen one clears it; premium tiles stay locked without premium.
 */
@Composable
fun BackgroundsScreen(
    state: BackgroundsUiState,
    imageUrlFor: (String) -> String,
    onSelectTab: (BackgroundTab) -> Unit,
    onChoose: (AppBackground) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier.fillMaxSize()) {
        Row(Modifier.padding(start = 4.dp, top = 4.dp, end = 20.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { ComposableSingletonsBackgroundsScreen.backIcon() }
            Text(
                "Backgrounds",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Black,
                color = MaterialTheme.colorScheme.onBackground,
            )
        }
        // Labels are passed in enum declaration order along with the current tab's ordinal, and a
        // tapped index goes back through entries[it]. For example, index 1 selects the second
        // declared entry, so labels, ordinal and lookup stay aligned only because all three use
        // the same entries list.
        SubTabs(BackgroundTab.entries.map { it.label }, state.tab.ordinal, { onSelectTab(BackgroundTab.entries[it]) })
        // The error line is drawn before the when, so it can appear together with the loader, the
        // empty message or the grid.
        state.errorMessage?.let {
            Text(it, Modifier.padding(horizontal = 20.dp, vertical = 8.dp), color = MaterialTheme.colorScheme.error)
        }
        when {
            // isLoading is checked before isEmpty, so a load in progress shows the loader even
            // when there are no items yet.
            state.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { AppLoader() }
            state.isEmpty -> Text(
                "No backgrounds yet.",
                Modifier.padding(20.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            else -> {
                // visible is read once here, and the grid's count, its keys and the tile content
                // all index this same list.
                val items = state.visible
                val content = ItemContent(items, imageUrlFor, state, onChoose)
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                ) {
                    // Each grid item is keyed by its background's id, so ids must be unique within
                    // visible; LazyVerticalGrid throws on a duplicate key.
                    items(items.size, key = { items[it].id }) { i -> content(this, i) }
                    // This item spans maxLineSpan, the full width of both columns, and always
                    // follows the last tile.
                    item(span = { GridItemSpan(maxLineSpan) }, content = ComposableSingletonsBackgroundsScreen.syncNote)
                }
            }
        }
    }
}

/** One background: its picture with its name, a check when chosen and a lock when premium. */
@Composable
internal fun BackgroundTile(
    entry: AppBackground,
    imageUrl: String,
    isChosen: Boolean,
    isLocked: Boolean,
    onClick: () -> Unit,
) {
    // One shape serves both the clip and the border, so the chosen outline follows the rounded
    // corners exactly.
    val shape = RoundedCornerShape(14.dp)
    // Because clip comes before background, border and clickable, the surfaceVariant fill, the
    // outline and the touch ripple are all held inside the rounded shape. The fill shows until the
    // image loads. When the tile is not chosen, the border is 0.dp and transparent.
    Box(
        Modifier
            .padding(6.dp)
            .fillMaxWidth()
            .aspectRatio(0.75f)
            .clip(shape)
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .border(if (isChosen) 3.dp else 0.dp, if (isChosen) MaterialTheme.colorScheme.primary else Color.Transparent, shape)
            .clickable(onClick = onClick),
    ) {
        // Crop fills the 0.75 aspect tile, cutting off whatever overflows. The image has no
        // description of its own, since the name drawn below labels the tile.
        AsyncImage(imageUrl, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
        Text(
            entry.name,
            modifier = Modifier.align(Alignment.BottomStart).padding(10.dp),
            color = Color.White,
            style = MaterialTheme.typography.labelLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Chosen takes precedence over locked, so a chosen premium tile shows the check. A tile
        // that is neither gets no icon.
        val mark = when {
            isChosen -> Icons.Filled.Check
            isLocked -> Icons.Filled.Lock
            else -> null
        }
        mark?.let {
            // The description follows the same precedence as the icon: "Chosen" for the check,
            // otherwise "Premium" for the lock.
            Icon(
                it,
                contentDescription = if (isChosen) "Chosen" else "Premium",
                tint = Color.White,
                modifier = Modifier.align(Alignment.TopEnd).padding(8.dp).size(20.dp),
            )
        }
    }
}
