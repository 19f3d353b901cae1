/*
 * Holds one reusable lazy-list item body, an empty Spacer whose only size comes from 28dp of
 * bottom padding, giving a fixed gap.
 */
package com.torrador.app.ui.profile

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object `ComposableSingletons$SpotlightPickerKt` {
    internal val `lambda$_1853773205`: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.padding(bottom = 28.dp))
    }
}
