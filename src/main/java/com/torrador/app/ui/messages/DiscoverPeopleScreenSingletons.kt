/*
 * Supplies the discover screen's back icon and its lazy list gap, each built once inside an object
 * so the same instance is reused across recompositions.
 */
package com.torrador.app.ui.messages

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object DiscoverPeopleScreenSingletons {
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            modifier = Modifier.size(21.dp),
            tint = MaterialTheme.colorScheme.onBackground,
        )
    }

    /**
     * Its LazyItemScope receiver lets it serve directly as a lazy list item's content, adding 24
     * dp of vertical space.
     */
    internal val spacer: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(24.dp)) }
}
