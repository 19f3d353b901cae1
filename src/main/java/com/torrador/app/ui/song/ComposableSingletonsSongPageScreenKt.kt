package com.torrador.app.ui.song

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.torrador.app.ui.components.MoreHorizIcon

/**
 * None of these lambdas capture state, so this object builds each one once. Every call site then
 * receives the same instance, which keeps the parameter equal from one recomposition to the next.
 */
internal object ComposableSingletonsSongPageScreenKt {
    // Back arrow shown in the song page top bar
    internal val `lambda-1`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            modifier = Modifier.size(18.dp),
            tint = Color.White
        )
    }

    // Overflow icon shown in the song page top bar
    internal val `lambda-2`: @Composable () -> Unit = {
        MoreHorizIcon(Color.White, Modifier.size(18.dp), "More options")
    }

    // Bottom spacing at the end of the song page list
    internal val `lambda-3`: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(32.dp))
    }
}
