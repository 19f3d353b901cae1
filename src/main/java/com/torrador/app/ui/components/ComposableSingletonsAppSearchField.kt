/*
 * Keeps two composable lambdas as top-level values, so each is built once and the same instance is
 * passed on every recomposition. The word lambda runs inside an AnimatedContentScope and receives
 * the target string. Long words are cut to a single line ending in an ellipsis.
 */
package com.torrador.app.ui.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Slots of [AppSearchField]: the animated single-line search word and the icon of the "clear" action.
 */
internal val searchWordLambda: @Composable AnimatedContentScope.(String) -> Unit = { word ->
        Text(
            text = word,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }

/**
 * Uses the same onSurfaceVariant tint as the word, and its content description gives screen
 * readers a label, since the icon shows no text.
 */
internal val clearIconLambda = @Composable {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = "Clear search",
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.size(16.dp),
        )
    }
