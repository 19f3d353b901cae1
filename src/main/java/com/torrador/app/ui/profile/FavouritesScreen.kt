package com.torrador.app.ui.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.torrador.app.profile.FavouritesUiState
import com.torrador.app.ui.components.Artwork

/**
 * Favourites for the profile: up to [FavouritesUiState.MAX_ARTISTS] of the artists followed and
 * [FavouritesUiState.MAX_SONGS] of the songs liked, saved with Save.
 */
@Composable
fun FavouritesScreen(
    state: FavouritesUiState,
    artworkUrlFor: (String) -> String,
    artistImageUrlFor: (String) -> String,
    onToggleArtist: (String) -> Unit,
    onToggleSong: (String) -> Unit,
    onSave: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    LazyColumn(modifier.fillMaxSize()) {
        item {
            Row(Modifier.padding(start = 4.dp, top = 4.dp, end = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack, content = `lambda$940265764`)
                Text(
                    "Favourites",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Black,
                    color = MaterialTheme.colorScheme.onBackground,
                )
                TextButton(onClick = onSave, enabled = !state.isLoading && !state.isSaving, content = `lambda$-443454361`)
            }
        }
        state.errorMessage?.let {
            item { Text(it, Modifier.padding(horizontal = 20.dp), color = MaterialTheme.colorScheme.error) }
        }
        if (state.isLoading) {
            item(content = `lambda$893716221`)
            return@LazyColumn
        }
        item { SectionTitle("Artists", state.chosenArtistIds.size, FavouritesUiState.MAX_ARTISTS) }
        if (state.followedArtists.isEmpty()) item { EmptyNote("Follow some artists and they turn up here to choose from.") }
        items(state.followedArtists, key = { "artist-${it.id}" }) { artist ->
            ChoiceRow(
                title = artist.artistName,
                imageUrl = artist.avatarPath?.let(artistImageUrlFor),
                isChosen = artist.id in state.chosenArtistIds,
                round = true,
                onClick = { onToggleArtist(artist.id) },
            )
        }
        item(content = `lambda$-970586919`)
        item { SectionTitle("Songs", state.chosenSongIds.size, FavouritesUiState.MAX_SONGS) }
        if (state.likedSongs.isEmpty()) item(content = `lambda$1999782260`)
        items(state.likedSongs, key = { "song-${it.id}" }) { song ->
            ChoiceRow(
                title = song.title,
                imageUrl = song.artworkPath?.let(artworkUrlFor),
                isChosen = song.id in state.chosenSongIds,
                round = false,
                onClick = { onToggleSong(song.id) },
            )
        }
    }
}

@Composable
private fun SectionTitle(title: String, chosen: Int, max: Int) {
    Text(
        "$title  $chosen/$max",
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.onBackground,
    )
}

@Composable
private fun ChoiceRow(title: String, imageUrl: String?, isChosen: Boolean, round: Boolean, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (round) Artwork(imageUrl, 44.dp, shape = CircleShape) else Artwork(imageUrl, 44.dp)
        Spacer(Modifier.width(12.dp))
        Text(
            title,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onBackground,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        if (isChosen) Icon(Icons.Filled.Check, "Chosen", Modifier.size(20.dp), tint = MaterialTheme.colorScheme.primary)
    }
}

/** The quiet line shown where a list has nothing to choose from. */
@Composable
internal fun EmptyNote(text: String) {
    Text(
        text,
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
