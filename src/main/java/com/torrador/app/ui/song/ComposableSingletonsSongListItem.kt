/*
 * Holds one composable lambda, a 20 dp overflow-menu icon, built once through
 * composableLambdaInstance with a fixed key and tracked set to false. Every list item reuses this
 * one instance across recompositions.
 */
package com.torrador.app.ui.song

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared composable lambdas used by SongListItem.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$SongListItemKt` {
    internal val `lambda$2131940300`: (Composer, Int) -> Unit = composableLambdaInstance(
        key = 2131940300,
        tracked = false,
        block = @Composable {
            // The More description labels the icon for accessibility. Its tint follows the theme's
            // onSurfaceVariant color.
            Icon(
                imageVector = Icons.Filled.MoreVert,
                contentDescription = "More",
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    ) as (Composer, Int) -> Unit
}
