/*
 * Builds five composable lambdas once through composableLambdaInstance and keeps each in a field,
 * so callers reuse one instance instead of making a new lambda on every composition. One is a
 * lazy-list item that shows a centred loader, one is a back-arrow icon, and three hold the text of
 * a delete prompt: a warning body and two row-scoped labels. They keep no state and read colours
 * and typography from MaterialTheme when composed, so they follow the current theme.
 */
package com.torrador.app.ui.song

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.torrador.app.ui.components.AppLoader

/** Cached composable lambdas used by the My Songs screen. */
object `ComposableSingletons$MySongsScreenKt` {
    /**
     * The LazyItemScope receiver lets this serve as list item content; full width plus 40dp
     * padding and centring gives the loader its own band.
     */
    internal var `lambda$1337255702`: @Composable() (LazyItemScope.() -> Unit) = composableLambdaInstance(
        1337255702,
        false
    ) @Composable { _: LazyItemScope ->
        Box(
            Modifier.fillMaxWidth().padding(40.dp),
            contentAlignment = Alignment.Center
        ) {
            AppLoader(
                Modifier.size(26.dp),
                MaterialTheme.colorScheme.primary,
                2.dp
            )
        }
    }

    /**
     * The "Back" description is what accessibility services announce, and the auto-mirrored arrow
     * flips in right-to-left layouts.
     */
    internal var `lambda$1706565903`: @Composable() (() -> Unit) = composableLambdaInstance(
        1706565903,
        false
    ) @Composable {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            modifier = Modifier.size(22.dp),
            tint = MaterialTheme.colorScheme.onBackground
        )
    }

    internal var `lambda$52773651`: @Composable() (() -> Unit) = composableLambdaInstance(
        52773651,
        false
    ) @Composable {
        Text(
            "The track, its artwork and everything on it -- plays, likes " +
                    "and comments -- go for good. This cannot be undone.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
    }

    /**
     * The RowScope receiver fits a button's content slot, and primary colour sets this confirming
     * label apart from the muted "Keep it" below.
     */
    internal var `lambda$235286171`: @Composable() RowScope.() -> Unit = composableLambdaInstance(
        235286171,
        false
    ) @Composable { _: RowScope ->
        Text("Delete", color = MaterialTheme.colorScheme.primary)
    }

    internal var `lambda$735488729`: @Composable() RowScope.() -> Unit = composableLambdaInstance(
        735488729,
        false
    ) @Composable { _: RowScope ->
        Text(
            "Keep it",
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
