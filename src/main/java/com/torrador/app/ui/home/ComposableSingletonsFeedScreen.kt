/*
 * Defines fixed pieces of the feed screen: a blank gap used as a lazy list item, and two 20 dp
 * icons for back and options actions. Each is created once at top level and reads the theme colour
 * only when composed, so a theme change still applies.
 */
package com.torrador.app.ui.home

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

import com.torrador.app.ui.components.MoreHorizIcon

/**
 * The LazyItemScope receiver means this can only be placed as item content in a lazy list, where
 * it adds 28 dp of vertical space.
 */
internal val feedItemSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(28.dp))
}

internal val feedBackIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onBackground,
        )
}

/**
 * MoreHorizIcon takes colour, modifier and description positionally, in that order.
 */
internal val feedMoreIcon: @Composable () -> Unit = {
        MoreHorizIcon(
            MaterialTheme.colorScheme.onBackground,
            Modifier.size(20.dp),
            "Feed options",
        )
}
