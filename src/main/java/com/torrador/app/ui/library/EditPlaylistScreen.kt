/*
 * Holds the composable label for a row-scoped delete-playlist action.
 */
package com.torrador.app.ui.library

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private val deletePlaylistLabel: @Composable RowScope.() -> Unit = {
    Text("Delete playlist")
}
