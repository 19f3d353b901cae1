/*
 * Holds two composable lambdas as object properties, so each lambda instance is created once and
 * reused wherever it is passed. One draws a back arrow tinted with the theme's onBackground
 * colour. The other draws a centered note about background sync. Theme colours and typography are
 * read when a lambda composes, so they follow whatever MaterialTheme is current.
 */
package com.torrador.app.ui.backgrounds

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsBackgroundsScreen {
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            modifier = Modifier.size(22.dp),
            tint = MaterialTheme.colorScheme.onBackground,
        )
    }

    /**
     * The LazyGridItemScope receiver lets this be passed directly as a grid item's content.
     * fillMaxWidth plus TextAlign.Center centers the text across the item's full width.
     */
    val syncNote: @Composable LazyGridItemScope.() -> Unit = {
        Text(
            text = "Your background follows you onto every device you sign in on.",
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp, bottom = 24.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
