/*
 * Holds fixed composable content for a history screen. Three pieces belong to the list: a back
 * arrow, an empty-history notice and a 24dp spacer. Four belong to a clear-history confirmation:
 * its title, its body and two button labels. The two labels take RowScope receivers, so they only
 * fit row-shaped content slots such as a Button's content.
 */
package com.torrador.app.ui.library

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Static composable lambdas used by the listening history screen.

internal val lambda1949720565: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Back",
        tint = Color.White
    )
}

/**
 * Empty-history notice, with color and typography taken from MaterialTheme when it composes.
 */
internal val lambdaMinus308125898: @Composable LazyItemScope.() -> Unit = {
    Text(
        "Play something and it shows up here.",
        modifier = Modifier.padding(24.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/**
 * A 24dp blank item, smaller than the 32dp spacer on the liked songs screen.
 */
internal val lambdaMinus2002354926: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(24.dp))
}

/**
 * The title has no style or color, so it takes whatever LocalTextStyle and content color the
 * enclosing container provides.
 */
internal val lambda1849957781: @Composable () -> Unit = {
    Text("Clear listening history?")
}

/**
 * The "\n\n" leaves a blank line before the closing sentence. The text states what clearing resets
 * and what it keeps, so it must change if that behavior changes.
 */
internal val lambda2100059060: @Composable () -> Unit = {
    Text(
        "This deletes every play we have recorded for you. Your top genres, top artist and " +
            "minutes listened will reset too, and it cannot be undone.\n\n" +
            "Artists keep their play counts."
    )
}

/**
 * The error color marks this as the destructive choice.
 */
internal val lambdaMinus2012395716: @Composable RowScope.() -> Unit = {
    Text("Clear", color = MaterialTheme.colorScheme.error)
}

/**
 * Cancel sets no color, so it inherits the surrounding content color.
 */
internal val lambdaMinus1512193158: @Composable RowScope.() -> Unit = {
    Text("Cancel")
}
