/*
 * Holds fixed composable lambdas for the edit profile screen: a back-arrow icon, a bold heading
 * and text labels for buttons. Each is a top-level value, so one shared instance is reused. Colors
 * are read from MaterialTheme when composed, so they follow the active color scheme.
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

/**
 * Lambdas composables sin captura que usa la pantalla de edición de perfil.
 */
internal val `lambda-578927736`: @Composable (Color, Modifier) -> Unit =
    { color: Color, modifier: Modifier ->
    }

internal val `lambda-1235718064`: @Composable (Color, Modifier) -> Unit =
    { color: Color, modifier: Modifier ->
    }

/**
 * The "Back" description is what accessibility services announce for this icon.
 */
internal val `lambda-1655169380`: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Back",
        modifier = Modifier.size(22.dp),
        tint = MaterialTheme.colorScheme.onBackground,
    )
}

/**
 * The RowScope receiver matches the content slot of Material 3 buttons such as TextButton. Primary
 * color marks this as the confirming action.
 */
internal val `lambda-251241233`: @Composable RowScope.() -> Unit = {
    Text("Done", color = MaterialTheme.colorScheme.primary)
}

/**
 * The muted onSurfaceVariant color sets this apart from the primary-colored confirm labels.
 */
internal val `lambda-661851599`: @Composable RowScope.() -> Unit = {
    Text("Remove", color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/**
 * The explicit fontWeight overrides the weight from titleMedium.
 */
internal val `lambda-772083255`: @Composable () -> Unit = {
    Text(
        "Add link",
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold,
    )
}

internal val `lambda-1842024670`: @Composable RowScope.() -> Unit = {
    Text("Add", color = MaterialTheme.colorScheme.primary)
}

/**
 * Pairs with the primary-colored "Add" label above, like "Remove" pairs with "Done".
 */
internal val `lambda-208384228`: @Composable RowScope.() -> Unit = {
    Text("Cancel", color = MaterialTheme.colorScheme.onSurfaceVariant)
}
