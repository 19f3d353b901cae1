/*
 * Holds fixed composable lambdas for the browse pages. One draws a 24 dp shuffle icon in the tint
 * its caller passes. The other three draw vertical spacers as lazy list items.
 */
package com.torrador.app.ui.search

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.torrador.app.ui.components.ShuffleIcon

/**
 * Each value is created once when the object is first used, so callers get the same lambda
 * instance on every recomposition.
 */
internal object ComposableSingletonsBrowsePagesKt {
    internal val lambda1742585650: @Composable (Color) -> Unit = { tint: Color ->
        ShuffleIcon(
            tint = tint,
            modifier = Modifier.size(24.dp),
        )
    }
    internal val lambda1723751040: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(24.dp))
    }
    /**
     * This spacer is 10 dp, tighter than the 24 dp gaps of the other two.
     */
    internal val lambda2108416567: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(10.dp))
    }
    internal val lambda2049490380: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(24.dp))
    }
}
