/*
 * Holds album-page UI pieces as top-level composable lambdas, each built once when the file's
 * values are initialised, so screens can pass the same instance as slot content rather than a new
 * lambda on every recomposition. Colours and typography come from MaterialTheme when each lambda
 * runs, so they follow the theme in effect where it is called.
 */
package com.torrador.app.ui.album

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.torrador.app.ui.components.MoreHorizIcon
import com.torrador.app.ui.components.ShuffleIcon

internal val backIcon: @Composable () -> Unit = {
    Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Back",
        modifier = Modifier.size(22.dp),
        tint = MaterialTheme.colorScheme.onBackground
    )
}

internal val moreOptionsIcon: @Composable () -> Unit = {
    MoreHorizIcon(
        tint = MaterialTheme.colorScheme.onBackground,
        modifier = Modifier.size(20.dp),
        contentDescription = "More options"
    )
}

/**
 * The LazyItemScope receiver lets this be passed directly as a lazy list item's content, with the
 * message in the muted onSurfaceVariant colour.
 */
internal val noTracksText: @Composable LazyItemScope.() -> Unit = {
    Text(
        "No tracks have been added to this album yet.",
        modifier = Modifier.padding(20.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium
    )
}

internal val spacer32: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(32.dp))
}

/**
 * Takes the tint as an argument so each caller chooses the colour while still sharing one lambda
 * instance.
 */
internal val shuffleIcon: @Composable (Color) -> Unit = { tint ->
    ShuffleIcon(
        tint = tint,
        modifier = Modifier.size(24.dp)
    )
}
