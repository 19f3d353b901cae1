/*
 * Lists people matching a username search so one can be picked to start a chat. The header, search
 * field, status rows and results all live in a single LazyColumn, so they scroll together. The
 * query goes out through onQueryChange, matches come back in state.people, and tapping a row hands
 * that person to onPick.
 */
package com.torrador.app.ui.messages

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torrador.app.messaging.ChatPerson
import com.torrador.app.messaging.DiscoverPeopleUiState
import com.torrador.app.ui.components.AppLoader
import com.torrador.app.ui.components.AppSearchField
import com.torrador.app.ui.components.Artwork

/** Discover people: search by username, then pick someone to start a chat with. */
@Composable
fun DiscoverPeopleScreen(
    state: DiscoverPeopleUiState,
    avatarUrl: (String) -> String,
    onQueryChange: (String) -> Unit,
    onPick: (ChatPerson) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    LazyColumn(modifier.fillMaxSize()) {
        item {
            Row(Modifier.fillMaxWidth().padding(start = 4.dp, top = 8.dp, end = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack, content = DiscoverPeopleScreenSingletons.backIcon)
                Text("Discover people", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            }
        }
        item {
            AppSearchField(
                query = state.query,
                onQueryChange = onQueryChange,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                placeholder = "Search by username",
            )
        }
        // The loader and the error line are independent, so both can show at once.
        if (state.isSearching) item { AppLoader(Modifier.padding(24.dp)) }
        state.errorMessage?.let { message ->
            item { Text(message, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(16.dp)) }
        }
        // The no-match note needs a non-blank query, a finished search, no people and no error, so
        // it doesn't appear on an empty query, mid-search or next to an error.
        if (state.query.isNotBlank() && !state.isSearching && state.people.isEmpty() && state.errorMessage == null) {
            item { Text("Nobody goes by that name yet.", modifier = Modifier.padding(16.dp)) }
        }
        // Rows are keyed by person id, and a verified person gets a check mark after the name.
        items(state.people, key = { it.id }) { person ->
            Row(
                Modifier.fillMaxWidth().clickable { onPick(person) }.padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Artwork(person.avatarPath?.let(avatarUrl), 44.dp, shape = CircleShape)
                Text(
                    if (person.isVerified) "${person.username} ✓" else person.username,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(start = 12.dp),
                )
            }
        }
        // A fixed trailing item after the last result.
        item(content = DiscoverPeopleScreenSingletons.spacer)
    }
}
