/*
 * Holds the chat screen's fixed icon and label slots as composable lambdas in an object, so each
 * is built once and the same instance is passed on every recomposition. Theme colors and text
 * styles are read inside each lambda when it runs, so they follow whichever MaterialTheme
 * surrounds the place of use.
 */
package com.torrador.app.ui.messages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ChatScreenSingletons {
    /**
     * The auto-mirrored arrow flips in right-to-left layouts; 21 dp matches the discover and
     * messages back icons, while the trust screen's is 20 dp.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            modifier = Modifier.size(21.dp),
            tint = MaterialTheme.colorScheme.onBackground,
        )
    }

    internal val moreIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.MoreVert,
            contentDescription = "More",
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onBackground,
        )
    }

    internal val viewProfileText: @Composable () -> Unit = {
        Text("View profile", style = MaterialTheme.typography.bodyMedium)
    }

    /**
     * The RowScope receiver fits slots such as Material3 button content; unlike the menu labels it
     * sets no typography style, so it takes the slot's default text style.
     */
    internal val unblockText: @Composable RowScope.() -> Unit = {
        Text("Unblock")
    }

    internal val copyText: @Composable () -> Unit = {
        Text("Copy", style = MaterialTheme.typography.bodyMedium)
    }

    internal val deleteForEveryoneText: @Composable () -> Unit = {
        Text(
            "Delete for everyone",
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    internal val blockText: @Composable RowScope.() -> Unit = {
        Text("Block", color = MaterialTheme.colorScheme.primary)
    }

    internal val deleteText: @Composable RowScope.() -> Unit = { Text("Delete") }

    internal val acceptText: @Composable RowScope.() -> Unit = { Text("Accept") }
}
