/*
 * Provides one back-arrow icon, built once at top level so the same composable instance is reused
 * wherever it is placed.
 */
package com.torrador.app.ui.home

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The "Back" description labels it for screen readers; onBackground keeps it contrasting with the
 * background in the active scheme.
 */
internal val comingSoonLambda: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack, "Back", modifier = Modifier.size(22.dp),
            tint = MaterialTheme.colorScheme.onBackground
        )
}
