/*
 * Provides the my-albums screen's constant composable pieces: row-scoped Delete and Cancel labels,
 * a receiverless back icon and a lazy-list empty hint. Each reads MaterialTheme colors when
 * composed. Delete uses primary and Cancel uses onSurfaceVariant, which gives the delete action
 * the stronger accent.
 */
package com.torrador.app.ui.album

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val `myAlbumsDeleteLabelLambda`: @Composable RowScope.() -> Unit = {
    Text("Delete", color = MaterialTheme.colorScheme.primary)
}

internal val `myAlbumsCancelLabelLambda`: @Composable RowScope.() -> Unit = {
    Text("Cancel", color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/**
 * No size modifier is set, so the icon keeps Material3's default size.
 */
internal val `myAlbumsBackIconLambda`: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back",
        tint = MaterialTheme.colorScheme.onBackground)
}

/**
 * Empty-list hint with 24dp vertical padding, more than the edit screen's 8dp, set in bodyMedium.
 */
internal val `myAlbumsEmptyHintLambda`: @Composable LazyItemScope.() -> Unit = {
    Text(
        "No albums yet. The + above starts one.",
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 24.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}
