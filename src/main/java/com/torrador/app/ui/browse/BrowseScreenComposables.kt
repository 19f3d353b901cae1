/*
 * Small text and loader pieces for the browse screen, each a stateless composable with no
 * parameters. The scope receivers on three of them mean they can be called only inside a lazy list
 * item or a row's content.
 */
package com.torrador.app.ui.browse

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.torrador.app.ui.components.AppLoader

@Composable
internal fun SearchHint() {
    Text("Search songs and artists")
}

@Composable
internal fun LazyItemScope.LoaderRow() {
    Row(
        Modifier.fillMaxWidth().padding(24.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        AppLoader()
    }
}

@Composable
internal fun LazyItemScope.ArtistsTitle() {
    // Top padding spaces this heading from the content above it.
    Text("Artists", modifier = Modifier.padding(top = 8.dp), style = MaterialTheme.typography.titleMedium)
}

@Composable
internal fun RowScope.BackLabel() {
    Text("Back")
}
