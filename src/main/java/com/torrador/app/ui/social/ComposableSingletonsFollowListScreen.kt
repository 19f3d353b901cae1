/*
 * Holds two composable lambdas as single shared instances: a back-arrow icon tinted with the
 * theme's onBackground color, and a 24 dp spacer for use inside a lazy list item.
 */
package com.torrador.app.ui.social

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Suppress(
    "unused",
    "ktlint:standard:property-naming",
    "ktlint:standard:top-level-property-naming",
)
object ComposableSingletonsFollowListScreenKt {
    internal val lambda403059903: @Composable (() -> Unit) = @Composable {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = MaterialTheme.colorScheme.onBackground)
    }

    internal val lambda546331605: @Composable (LazyItemScope.() -> Unit) = @Composable {
        Spacer(Modifier.height(24.dp))
    }
}
