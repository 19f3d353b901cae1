/*
 * Builds the browse and search screen as one lazily scrolled column: the search field, an optional
 * error and loading spinner, matching artists, songs, and a back button. All data arrives in
 * BrowseUiState and the playback arguments, and every user action leaves through a callback. The
 * screen keeps no state of its own, so the caller must feed the new query back through state for
 * typing to show. The two URL functions turn stored paths into image addresses that Coil loads.
 */
package com.torrador.app.ui.browse

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.Row

import coil3.compose.AsyncImage

import com.torrador.app.browse.BrowseUiState
import com.torrador.app.song.ArtistSummary
import com.torrador.app.song.SongWithArtist
import com.torrador.app.ui.song.SongListItem

@Composable
fun BrowseScreen(
    state: BrowseUiState,
    playingSongId: String?,
    isPlaying: Boolean,
    artworkUrlFor: (String) -> String,
    artistImageUrlFor: (String) -> String,
    onQueryChange: (String) -> Unit,
    onPlay: (SongWithArtist) -> Unit,
    onToggleLike: (String) -> Unit,
    onOpenArtist: (String) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // One LazyColumn holds the header, artists and songs, so they all scroll together instead of
    // nesting scrollable lists.
    LazyColumn(
        modifier = modifier.fillMaxSize().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item {
            OutlinedTextField(
                value = state.query,
                onValueChange = onQueryChange,
                label = { Text("Search songs") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp)
            )
        }
        // Copying the property into a local val lets Kotlin smart-cast it to non-null; a property
        // declared in another module cannot be smart-cast directly.
        val errorMessage = state.errorMessage
        if (errorMessage != null) {
            item { Text(errorMessage, color = MaterialTheme.colorScheme.error) }
        }
        if (state.isLoading) {
            item { CircularProgressIndicator() }
        }
        if (state.artists.isNotEmpty()) {
            item { Text("Artists", style = MaterialTheme.typography.titleMedium) }
            // Artist keys get an "artist-" prefix because song rows in the same column use their
            // raw id as key, and keys must be unique across the whole LazyColumn.
            items(state.artists, key = { "artist-${it.id}" }) { artist ->
                ArtistRow(
                    artist = artist,
                    artistImageUrlFor = artistImageUrlFor,
                    onClick = { onOpenArtist(artist.id) }
                )
            }
        }
        item {
            Text(
                if (state.isSearching) "Songs" else "Newest songs",
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(top = 8.dp)
            )
        }
        // The empty message waits until loading ends, so the spinner and "Nothing matched" never
        // appear together.
        if (!state.isLoading && state.songs.isEmpty()) {
            item {
                Text(if (state.isSearching) "Nothing matched that search." else "No songs have been uploaded yet.")
            }
        }
        // A row counts as playing only if it is the current song and playback is running. With
        // playingSongId "a" and isPlaying false, row "a" is current but paused, and every other
        // row is neither.
        items(state.songs, key = { it.id }) { song ->
            SongListItem(
                song = song,
                artworkUrlFor = artworkUrlFor,
                isCurrent = song.id == playingSongId,
                isPlaying = song.id == playingSongId && isPlaying,
                isLiked = song.id in state.likedSongIds,
                onPlay = { onPlay(song) },
                onToggleLike = { onToggleLike(song.id) }
            )
        }
        item {
            TextButton(onClick = onBack, modifier = Modifier.padding(bottom = 16.dp)) {
                Text("Back to library")
            }
        }
    }
}

/**
 * The whole card is the click target, and the caller binds onClick to the artist's id.
 */
@Composable
private fun ArtistRow(
    artist: ArtistSummary,
    artistImageUrlFor: (String) -> String,
    onClick: () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The avatar is only shown when the artist has one
            val avatarPath = artist.avatarPath
            if (avatarPath != null) {
                // The avatar is cropped into a 40dp circle and has no content description, since
                // the artist name is shown beside it.
                AsyncImage(
                    model = artistImageUrlFor(avatarPath),
                    contentDescription = null,
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop
                )
            }
            // The name is always drawn, so an artist without an avatar still gets a row that
            // starts with the text.
            Text(artist.artistName, style = MaterialTheme.typography.titleSmall)
        }
    }
}
