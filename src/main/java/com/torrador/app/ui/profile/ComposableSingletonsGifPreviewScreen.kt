package com.torrador.app.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Lambdas extracted from [GifPreviewScreen] (Compose compiler singleton pattern).
 */
internal val `lambda$1852903756`: @Composable RowScope.() -> Unit = {
    Text("Cancel", color = MaterialTheme.colorScheme.onSurfaceVariant)
}
