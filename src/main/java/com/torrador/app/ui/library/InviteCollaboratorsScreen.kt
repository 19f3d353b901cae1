package com.torrador.app.ui.library

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torrador.app.ui.components.AppLoader

/**
 * The auto-mirrored arrow flips under right-to-left layouts. The text is the accessibility
 * description.
 */
private val arrowBackIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", Modifier.size(22.dp), MaterialTheme.colorScheme.onBackground) }
private val clearIcon: @Composable () -> Unit = { Icon(Icons.Filled.Close, "Clear", Modifier.size(16.dp), MaterialTheme.colorScheme.onSurfaceVariant) }
/**
 * The receiver matches AnimatedVisibility's content lambda, so this can be passed there without
 * wrapping.
 */
private val selectedCheckIcon: @Composable AnimatedVisibilityScope.() -> Unit = {
    Icon(
        Icons.Filled.Check, "Selected", Modifier.size(14.dp),
        MaterialTheme.colorScheme.onPrimary
    )
}
/**
 * The box fills the row width so Center places the loader mid-list, with 24dp clearance around it.
 */
private val loadingIndicator: @Composable LazyItemScope.() -> Unit = {
    Box(Modifier.fillMaxWidth().padding(24.dp), Alignment.Center) {
        AppLoader(Modifier.size(22.dp), MaterialTheme.colorScheme.primary, 2.dp)
    }
}
/**
 * LazyItemScope receivers let these be passed directly as list item content.
 */
private val captionArtists: @Composable LazyItemScope.() -> Unit = { Caption("Artists you follow") }
private val hintSearch: @Composable LazyItemScope.() -> Unit = { Hint("Search for anyone on Torrador by their name.") }
private val captionOnPlaylist: @Composable LazyItemScope.() -> Unit = { Caption("On this playlist") }
