package com.torrador.app.ui.artist

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import com.torrador.app.artist.ArtistTab

// State accessors and lambda bodies used by the artist header's composables
// (ArtistTabs, ArtistBio, ArtistActions), which are declared elsewhere in this file.

private fun animationInitialized(state: MutableState<Boolean>): Boolean = state.value

/**
 * Writing the state notifies snapshot readers, so composables reading the flag recompose.
 */
private fun setAnimationInitialized(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/** Horizontal offset of the tab indicator, shifted by [shift] pixels; the vertical offset stays zero. */
internal fun Density.indicatorOffset(animatable: Animatable<Float, *>, shift: Float): IntOffset =
    IntOffset((animatable.value + shift).toInt(), 0)

/** Horizontal offset of the tab indicator at the animatable's current position. */
internal fun Density.indicatorOffset(animatable: Animatable<Float, *>): IntOffset =
    IntOffset(animatable.value.toInt(), 0)

/** Record where a tab's label sits and how wide it is, in this row's coordinates. */
internal fun recordTabBounds(
    tabBounds: SnapshotStateMap<ArtistTab, Pair<Int, Int>>,
    tab: ArtistTab,
    coordinates: LayoutCoordinates,
) {
    // Stored as (x, width) in pixels, with x truncated toward zero; a later layout pass overwrites
    // the tab's single entry, and because the map is snapshot state, readers of it recompose.
    tabBounds[tab] = coordinates.positionInParent().x.toInt() to coordinates.size.width
}

/** Forward a tab tap to the selection callback. */
internal fun selectTab(onTabSelected: (ArtistTab) -> Unit, tab: ArtistTab) {
    onTabSelected(tab)
}

/**
 * Null is stored as given, so readers of this state must handle it alongside a count.
 */
private fun updateBioLines(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun actionsFlag(state: State<Boolean>): Boolean = state.value

private fun actionsColor(state: State<Color>): Color = state.value

private fun tabLabelColor(state: State<Color>): Color = state.value
