/*
 * Draws the followed-artists feed from a FeedUiState that is passed in, and reports every user
 * action through callbacks instead of changing any state here. FeedScreen stacks a header, a tab
 * row and then exactly one body: a loader, an empty placeholder, or a lazy list of cards built
 * from state.visible(). Choosing a tab only calls onSelectTab, so what the list shows changes only
 * when the caller supplies a new state. Each card tints itself from a colour taken from its
 * artwork, and readableAccent turns that colour into an accent for the badge and play icon. The
 * only state held locally is whether the header menu is open.
 */
package com.torrador.app.ui.home

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.torrador.app.feed.FeedItem
import com.torrador.app.feed.FeedTab
import com.torrador.app.feed.FeedUiState
import com.torrador.app.ui.components.AppLoader
import com.torrador.app.ui.components.Artwork
import com.torrador.app.ui.components.ReleaseKeyboardFocus
import com.torrador.app.ui.components.WaveformIcon
import com.torrador.app.ui.components.noAvatarIcon
import com.torrador.app.ui.components.pressScale
import com.torrador.app.ui.components.relativeTime
import com.torrador.app.ui.components.rememberArtworkColor
import com.torrador.app.ui.components.rememberPressInteractionSource
import com.torrador.app.ui.theme.AppShapes

/**
 * Shared horizontal inset for the tab row and the cards, so the first tab label lines up with the
 * card edges.
 */
private val PageMargin = 16.dp

/**
 * The full feed — every update from the artists you follow.
 */
@Composable
fun FeedScreen(
    state: FeedUiState,
    artworkUrlFor: (String) -> String?,
    artistImageUrlFor: (String) -> String?,
    onSelectTab: (FeedTab) -> Unit,
    onDiscoverPeople: () -> Unit,
    onOpenItem: (FeedItem) -> Unit,
    onOpenArtist: (String) -> Unit,
    onClearAll: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier.fillMaxSize()) {
        FeedHeader(onBack = onBack, onClearAll = onClearAll)
        FeedTabs(selected = state.selectedTab, onSelect = onSelectTab)
        when {
            // Loading is checked first, so the spinner replaces the list even when the state
            // already holds items.
            state.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
                AppLoader(Modifier.padding(top = 64.dp))
            }
            // isFiltered is true for every tab except ALL, and it decides the wording of the empty
            // state and whether the "Find artists" button is shown.
            state.visible().isEmpty() -> EmptyFeed(
                isFiltered = state.selectedTab != FeedTab.ALL,
                onDiscoverPeople = onDiscoverPeople,
            )
            else -> LazyColumn(Modifier.fillMaxSize()) {
                // Keying by id keeps per-card remembered state, such as the extracted artwork
                // colour and its animation, attached to the right item when the list changes.
                // Compose rejects duplicate keys, so ids must be unique within the visible list.
                items(state.visible(), key = { it.id }) { item ->
                    FeedCard(
                        item = item,
                        artworkUrlFor = artworkUrlFor,
                        artistImageUrlFor = artistImageUrlFor,
                        onOpen = { onOpenItem(item) },
                        onOpenArtist = { item.artist?.let { onOpenArtist(it.artistName) } },
                    )
                }
                // Leaves 72 dp of scrollable space after the last card, so it can scroll up clear
                // of the bottom edge.
                item {
                    androidx.compose.foundation.layout.Spacer(Modifier.height(72.dp))
                }
            }
        }
    }
}

@Composable
private fun FeedHeader(onBack: () -> Unit, onClearAll: () -> Unit) {
    // Menu visibility lives only in this composable, so it starts closed again whenever the header
    // re-enters composition.
    var menuOpen by remember { mutableStateOf(false) }
    Row(
        Modifier.fillMaxWidth().padding(start = 4.dp, top = 4.dp, end = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onBack) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = MaterialTheme.colorScheme.onBackground)
        }
        Column(Modifier.weight(1f)) {
            Text("Your Feed", color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
            Text("Updates from artists you follow", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        Box {
            // The Close icon only opens the menu. Clearing the feed needs a second tap on "Clear
            // all", so one tap cannot wipe it.
            IconButton(onClick = { menuOpen = true }) {
                Icon(Icons.Filled.Close, null, tint = MaterialTheme.colorScheme.onBackground)
            }
            // Keep the keyboard out of the way while the menu is open
            if (menuOpen) ReleaseKeyboardFocus()
            DropdownMenu(
                expanded = menuOpen,
                onDismissRequest = { menuOpen = false },
                shape = AppShapes.card,
                containerColor = MaterialTheme.colorScheme.surface,
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.35f)),
            ) {
                Row(
                    Modifier
                        .widthIn(min = 168.dp)
                        .clickable { menuOpen = false; onClearAll() }
                        .padding(horizontal = 14.dp, vertical = 11.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Filled.Close, null, Modifier.size(18.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                    Spacer(Modifier.width(12.dp))
                    Text("Clear all", color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}

@Composable
private fun FeedTabs(selected: FeedTab, onSelect: (FeedTab) -> Unit) {
    // The tab row scrolls sideways rather than wrapping, so tabs that do not fit stay reachable
    // without changing the header height.
    Row(
        Modifier.horizontalScroll(rememberScrollState())
            .padding(horizontal = PageMargin, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(20.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Tabs appear in FeedTab declaration order. The active one is found by equality with the
        // selected tab, so exactly one matches when selected is one of the entries.
        FeedTab.entries.forEach { tab ->
            val active = tab == selected
            Column(
                Modifier
                    .clip(AppShapes.chip)
                    .clickable { onSelect(tab) }
                    .padding(horizontal = 2.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    tab.label,
                    Modifier.padding(vertical = 8.dp),
                    color = if (active) MaterialTheme.colorScheme.onBackground else MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = if (active) FontWeight.Bold else FontWeight.Normal,
                    style = MaterialTheme.typography.titleSmall,
                )
                // The underline is always laid out at 2 dp and is only made transparent when
                // inactive, so switching tabs does not shift the row's height.
                Box(Modifier.width(22.dp).height(2.dp).background(if (active) MaterialTheme.colorScheme.primary else Color.Transparent))
            }
        }
    }
}

@Composable
private fun FeedCard(
    item: FeedItem,
    artworkUrlFor: (String) -> String?,
    artistImageUrlFor: (String) -> String?,
    onOpen: () -> Unit,
    onOpenArtist: () -> Unit,
) {
    // The same interaction source feeds both clickable and pressScale, so the shrink effect
    // follows the card's own presses. indication = null drops the default ripple in favour of that
    // scale.
    val pressSource = rememberPressInteractionSource()
    // The card is washed with a faint blend of the artwork's colour over the surface.
    val cardBase = MaterialTheme.colorScheme.surface
    // The artwork URL is resolved here and again for the thumbnail, and a null artworkPath passes
    // null through. The surface colour is passed as the second argument.
    val artworkColor = rememberArtworkColor(item.artworkPath?.let(artworkUrlFor), cardBase)
    // The wash sits 84% of the way from the artwork colour to the surface, so only a faint tint
    // shows. It animates over 450 ms whenever the extracted colour changes, for example once an
    // image loads.
    val cardWash by animateColorAsState(
        lerp(artworkColor, cardBase, 0.84f),
        animationSpec = tween(450),
        label = "feedCardWash",
    )
    // Derived from the unwashed artwork colour rather than from the wash, and used for both the
    // kind badge and the play icon.
    val accent = readableAccent(artworkColor, MaterialTheme.colorScheme.onSurfaceVariant)
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = PageMargin, vertical = 4.dp)
            .clip(AppShapes.card)
            .background(cardWash)
            .clickable(interactionSource = pressSource, indication = null, onClick = onOpen)
            .pressScale(pressSource)
            .padding(11.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The avatar has its own clickable nested inside the card's. A tap here goes to the
            // artist, while taps elsewhere on the card open the item.
            Box(
                Modifier.size(30.dp).clip(CircleShape).background(MaterialTheme.colorScheme.surfaceVariant).clickable(onClick = onOpenArtist),
                contentAlignment = Alignment.Center,
            ) {
                val artistImage = item.artist?.avatarPath?.let(artistImageUrlFor)
                if (artistImage != null) {
                    AsyncImage(artistImage, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                } else {
                    Icon(noAvatarIcon, null, Modifier.size(15.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                // With no artist this shows an empty name line rather than dropping the row.
                Text(item.artist?.artistName.orEmpty(), color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleSmall)
                Text(relativeTime(item.createdAt), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall, fontSize = 11.sp)
            }
            KindBadge(item.kind.badge, accent = accent)
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight, null,
                Modifier.padding(start = 4.dp).size(16.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        Spacer(Modifier.height(9.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {
            // Uses the same resolved URL as the colour extraction above, so the tint matches the
            // picture shown.
            Artwork(item.artworkPath?.let(artworkUrlFor), 68.dp, shape = RoundedCornerShape(5.dp))
            Spacer(Modifier.width(11.dp))
            Column(Modifier.weight(1f)) {
                Text(item.title, color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleSmall)
                Text(item.kind.label, Modifier.padding(top = 1.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall, fontSize = 11.sp)

                Row(Modifier.padding(top = 7.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.PlayArrow, null, Modifier.size(13.dp), tint = accent)
                    Spacer(Modifier.width(5.dp))
                    // Items with an albumId read "Open" and all others read "Play Now". The label
                    // is not a separate button, and the whole card calls onOpen either way.
                    Text(
                        if (item.albumId != null) "Open" else "Play Now",
                        color = MaterialTheme.colorScheme.onBackground,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            }
        }
    }
}

/**
 * Small tinted label naming the kind of feed item.
 */
@Composable
private fun KindBadge(text: String, accent: Color) {
    // The badge background is the accent at 15% alpha behind text drawn in the full accent, so
    // both follow the artwork's hue.
    Box(
        Modifier
            .clip(RoundedCornerShape(4.dp))
            .background(accent.copy(alpha = 0.15f))
            .padding(horizontal = 7.dp, vertical = 3.dp),
    ) {
        Text(
            text,
            color = accent,
            style = MaterialTheme.typography.labelSmall,
            fontSize = 8.5.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.5.sp,
            maxLines = 1,
        )
    }
}

// Greyish colours fall back; dark ones are lifted towards white so they stay legible.
private fun readableAccent(color: Color, fallback: Color): Color {
    // Perceived brightness, weighting red, green and blue by 0.299, 0.587 and 0.114.
    val luma = color.red * 0.299f + color.green * 0.587f + color.blue * 0.114f
    // The spread between the strongest and weakest channel measures how colourful the colour is.
    // Greys of any brightness, including black and white, give a spread near zero.
    val spread = maxOf(color.red, color.green, color.blue) - minOf(color.red, color.green, color.blue)
    // A colour whose channels differ by less than 0.08 is treated as grey and replaced by the
    // fallback. For example, (0.2, 0.2, 0.25) has a spread of 0.05.
    if (spread < 0.08f) return fallback
    // The lift grows as the colour gets darker, and colours with a luma of 0.55 or more are
    // returned unchanged. For example, (0.6, 0.1, 0.1) has a luma of about 0.25, so it moves about
    // 0.30 of the way towards white.
    return if (luma < 0.55f) lerp(color, Color.White, 0.55f - luma) else color
}

@Composable
private fun EmptyFeed(isFiltered: Boolean, onDiscoverPeople: () -> Unit) {
    // Pinned to the top centre with 72 dp of vertical padding, so the message sits in the same
    // place whether the screen is tall or short.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        Column(
            Modifier.padding(horizontal = 40.dp, vertical = 72.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            WaveformIcon(MaterialTheme.colorScheme.onSurfaceVariant, Modifier.size(width = 34.dp, height = 26.dp))
            Spacer(Modifier.height(14.dp))
            Text(
                if (isFiltered) "Nothing of that kind" else "Nothing new yet",
                color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleSmall,
            )
            Text(
                if (isFiltered) "Try All to see everything from the artists you follow."
                else "Releases from the artists you follow turn up here.",
                Modifier.padding(top = 5.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall,
            )
            // The discovery button appears only in the unfiltered empty state. When a narrower tab
            // is empty, the text points back to All instead.
            if (!isFiltered) {
                Spacer(Modifier.height(18.dp))
                Box(
                    Modifier
                        .clip(AppShapes.button)
                        .background(MaterialTheme.colorScheme.primary)
                        .clickable(onClick = onDiscoverPeople)
                        .padding(horizontal = 18.dp, vertical = 10.dp),
                ) {
                    Text("Find artists", color = MaterialTheme.colorScheme.onPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
                }
            }
        }
    }
}
