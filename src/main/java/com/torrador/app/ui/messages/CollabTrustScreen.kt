/*
 * Manages the artists whose feature invites are accepted automatically, drawn entirely from
 * CollabTrustUiState and driven through callbacks. Search text goes out through onQueryChange, and
 * while the search is open its results sit above the trusted list in the same LazyColumn. Picking
 * a result calls onAdd and then onClearSearch; each trusted row's Remove calls onRemove, leaving
 * the caller to update the state.
 */
package com.torrador.app.ui.messages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torrador.app.messaging.CollabTrustUiState
import com.torrador.app.song.ArtistSummary
import com.torrador.app.ui.components.AppLoader
import com.torrador.app.ui.components.AppSearchField
import com.torrador.app.ui.components.ArtistResultRow
import com.torrador.app.ui.components.PersonFace

/**
 * The artists whose collab invites are accepted without asking: picked from an artist search,
 * removed from the list below it.
 */
@Composable
fun CollabTrustScreen(
    state: CollabTrustUiState,
    avatarUrlFor: (String) -> String,
    onQueryChange: (String) -> Unit,
    onClearSearch: () -> Unit,
    onAdd: (ArtistSummary) -> Unit,
    onRemove: (ArtistSummary) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.padding(start = 4.dp, top = 4.dp, end = 20.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) { CollabTrustScreenSingletons.backIcon() }
            Text(
                "Trusted collaborators",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Black,
                color = MaterialTheme.colorScheme.onBackground,
            )
        }
        Text(
            "Feature invites from these artists are accepted for you.",
            modifier = Modifier.padding(horizontal = 20.dp),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        AppSearchField(
            query = state.query,
            onQueryChange = onQueryChange,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
            placeholder = "Search artists",
        )
        LazyColumn(Modifier.fillMaxSize()) {
            // Results, their loader and the trailing spacer appear only while the search is open.
            if (state.isSearchOpen) {
                if (state.isSearching) item { AppLoader(Modifier.padding(16.dp).size(20.dp)) }
                // Result keys carry a prefix so an artist listed both in the results and in the
                // trusted rows below gets two distinct keys in the one LazyColumn.
                items(state.results, key = { "result-${it.id}" }) { artist ->
                    ArtistResultRow(
                        artist = artist,
                        selected = state.isTrusted(artist),
                        artistImageUrlFor = { it.avatarPath?.let(avatarUrlFor) },
                        onToggle = {
                            onAdd(artist)
                            onClearSearch()
                        },
                    )
                }
                item(content = CollabTrustScreenSingletons.spacer)
            }
            when {
                // At most one of loader, error and empty note shows, in that order of priority;
                // the trusted rows below are emitted in every case.
                state.isLoading -> item { AppLoader(Modifier.padding(24.dp).size(24.dp)) }
                state.errorMessage != null -> item {
                    Text(state.errorMessage, modifier = Modifier.padding(20.dp), color = MaterialTheme.colorScheme.error)
                }
                state.trusted.isEmpty() -> item {
                    Text(
                        "You haven't trusted anyone yet.",
                        modifier = Modifier.padding(20.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // Trusted rows are keyed by the bare artist id, which the result prefix keeps apart
            // from the search rows.
            items(state.trusted, key = { it.id }) { artist ->
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    PersonFace(name = artist.artistName, avatarUrl = artist.avatarPath?.let(avatarUrlFor), size = 40.dp)
                    Text(artist.artistName, modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.onBackground)
                    OutlinedButton(onClick = { onRemove(artist) }) { Text("Remove") }
                }
            }
        }
    }
}
