/*
 * Holds two row-scoped composable lambdas that each draw one text label; as object properties they
 * are created once and shared by every caller.
 */
package com.torrador.app.ui.update

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object ComposableSingletons {
    // Button labels used by the update prompt
    object UpdatePromptKt {
        /**
         * Semibold weight sets this label apart from the other one, which keeps the default
         * weight.
         */
        val updateNowButton: @Composable (RowScope.() -> Unit) = {
            Text(
                text = "Update now",
                fontWeight = FontWeight.SemiBold,
            )
        }
        /**
         * The color is read from the current theme each time the lambda composes, so it follows
         * the active color scheme.
         */
        val notNowButton: @Composable (RowScope.() -> Unit) = {
            Text(
                text = "Not now",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
