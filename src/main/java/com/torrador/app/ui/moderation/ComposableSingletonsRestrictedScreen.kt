/*
 * Holds two reusable composable row contents, the labels "Use a different account" and "Log out".
 */
package com.torrador.app.ui.moderation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsRestrictedScreen {
    val lambda1: @Composable RowScope.() -> Unit = {
        Text("Use a different account")
    }
    /**
     * This label takes the theme's onSurfaceVariant color, while the first keeps the surrounding
     * content color.
     */
    val lambda2: @Composable RowScope.() -> Unit = {
        Text("Log out", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
