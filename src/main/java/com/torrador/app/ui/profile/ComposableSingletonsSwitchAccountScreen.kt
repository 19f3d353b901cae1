/*
 * Fixed text and a back arrow for the account-switching screen, kept as shared lambdas so each is
 * built once and passed as slot content. Two entries have a RowScope receiver, so they fit
 * row-shaped content slots. The others take no receiver.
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
import androidx.compose.ui.unit.dp

internal object `ComposableSingletons$SwitchAccountScreenKt` {
    /**
     * Primary color makes Remove stand out against Keep, which uses the muted onSurfaceVariant.
     */
    internal val `lambda$_40431203`: @Composable RowScope.() -> Unit = {
        Text(text = "Remove", color = MaterialTheme.colorScheme.primary)
    }

    internal val `lambda$1341709983`: @Composable RowScope.() -> Unit = { Text(text = "Keep", color = MaterialTheme.colorScheme.onSurfaceVariant) }

    /**
     * Explains that removal affects only this device, so the account can be signed back into
     * later.
     */
    internal val `lambda$61272613`: @Composable () -> Unit = { Text(text = "It is taken off this phone only. The account itself is untouched and you can sign back into it any time.", color = MaterialTheme.colorScheme.onSurfaceVariant) }

    /**
     * Drawn at 22dp, while the settings back arrow uses 20dp.
     */
    internal val `lambda$2131066297`: @Composable () -> Unit = { Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", modifier = Modifier.size(22.dp), tint = MaterialTheme.colorScheme.onBackground) }
}
