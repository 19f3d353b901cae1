/*
 * Holds fixed composable pieces for profile editing: two link-icon slots, a back-arrow icon, four
 * button labels and a bold "Add link" title. Each piece is a lambda stored once in an object, so
 * every read returns the same instance. Theme colors are read from MaterialTheme when the lambda
 * runs, so they follow the caller's theme.
 */
package com.torrador.app.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.torrador.app.ui.components.LinkIcon

@Suppress("unused")
object `ComposableSingletons$EditProfileScreenKt` {
    /**
     * Forwards the caller's tint and modifier unchanged to LinkIcon; lambda628060663 below does
     * the same.
     */
    internal val lambda365623231: @Composable (Color, Modifier) -> Unit = { tint: Color, iconModifier: Modifier ->
        LinkIcon(tint, iconModifier)
    }

    internal val lambda628060663: @Composable (Color, Modifier) -> Unit = { tint: Color, iconModifier: Modifier ->
        LinkIcon(tint, iconModifier)
    }

    /**
     * AutoMirrored flips the arrow in right-to-left layouts, and the "Back" description gives
     * screen readers a label.
     */
    internal val lambdaNeg1655169380: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            modifier = Modifier.size(22.dp),
            tint = MaterialTheme.colorScheme.onBackground
        )
    }

    /**
     * The RowScope receiver lets these labels fill row-shaped slots. Done and Add use primary,
     * while Remove and Cancel use onSurfaceVariant.
     */
    internal val lambda251241233: @Composable RowScope.() -> Unit = { Text("Done", color = MaterialTheme.colorScheme.primary) }

    internal val lambda661851599: @Composable RowScope.() -> Unit = { Text("Remove", color = MaterialTheme.colorScheme.onSurfaceVariant) }

    internal val lambda1842024670: @Composable RowScope.() -> Unit = { Text("Add", color = MaterialTheme.colorScheme.primary) }

    internal val lambdaNeg208384228: @Composable RowScope.() -> Unit = { Text("Cancel", color = MaterialTheme.colorScheme.onSurfaceVariant) }

    internal val lambda772083255: @Composable () -> Unit = { Text("Add link", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium) }
}
