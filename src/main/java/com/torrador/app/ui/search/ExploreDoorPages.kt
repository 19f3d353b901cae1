/*
 * Draws one Explore category as a single LazyColumn with a back header, an optional loader, the
 * rows chosen by the selected filter, and a closing spacer. All data comes from BrowseUiState. The
 * screen keeps no state of its own and passes every tap out through its callback parameters. Song
 * and album lists go through the private LazyListScope extensions songSection and albumSection,
 * which add a title item plus keyed rows, and add nothing at all for an empty list. Each section's
 * keys carry their own prefix, so one song or album can sit in two sections without a key clash.
 */
package com.torrador.app.ui.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.torrador.app.album.Album
import com.torrador.app.browse.BrowseUiState
import com.torrador.app.browse.SearchFilter
import com.torrador.app.playlist.Playlist
import com.torrador.app.song.SongWithArtist
import com.torrador.app.ui.components.AppLoader
import com.torrador.app.ui.components.Artwork
import com.torrador.app.ui.components.PublicPlaylistCard
import com.torrador.app.ui.components.RoundIconAction
import com.torrador.app.ui.components.RoundPlayButton
import com.torrador.app.ui.song.SongListItem

import com.torrador.app.ui.components.ShuffleIcon

// --- Cached lambdas for ExploreDoorPages.kt (Compose stability) ---
private val exploreShuffleIconLambda: @Composable (Color) -> Unit = { tint -> ShuffleIcon(tint, Modifier.size(24.dp)) }
/**
 * Used as the last item of the Explore list, so the final row does not sit flush against the
 * bottom edge.
 */
private val exploreSpacer28Lambda: @Composable (LazyItemScope) -> Unit = { Spacer(Modifier.height(28.dp)) }

/**
 * One Explore door as a page of its own: the most played and newest songs, the top artists (with
 * Follow), the top and newest albums, or the most saved playlists, as [selectedFilter] says.
 */
@Composable
fun ExploreDoorScreen(
    state: BrowseUiState,
    selectedFilter: SearchFilter,
    playingSongId: String?,
    isPlaying: Boolean,
    viewerId: String?,
    artworkUrl: (String) -> String,
    artistImageUrl: (String) -> String,
    onSongPlay: (SongWithArtist) -> Unit,
    onPlaySource: (List<SongWithArtist>, String?, Boolean) -> Unit,
    onTogglePlayPause: () -> Unit,
    onToggleLike: (String) -> Unit,
    onArtistOpen: (String) -> Unit,
    onAlbumOpen: (Album) -> Unit,
    onSongMenu: (SongWithArtist) -> Unit,
    onPlaylistOpen: (Playlist) -> Unit,
    onFollowArtist: (String) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The header row is an item of the same lazy list, so it scrolls away with the content instead
    // of staying pinned.
    LazyColumn(modifier.fillMaxSize()) {
        item {
            // The start padding is small because the IconButton already has its own touch area
            // around the arrow.
            Row(Modifier.fillMaxWidth().padding(start = 4.dp, top = 8.dp, end = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onClose) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                Text(selectedFilter.label, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.ExtraBold)
            }
        }
        // The loader is added in front of whatever lists the state already holds, not in place of
        // them, so old rows stay visible while a reload runs.
        if (state.isBrowseLoading) item { AppLoader(Modifier.padding(32.dp)) }
        // Each branch adds its own items to the list, between the header and loader above and the
        // closing spacer below.
        when (selectedFilter) {
            SearchFilter.SONGS -> {
                // Most played comes first and Latest second, and distinctBy keeps the first copy
                // of each id. For example, top [a, b] and latest [b, c] give [a, b, c], and if c
                // is not playable the result is [a, b]. Only this merged list drives Play and
                // Shuffle. The sections below still show the two raw lists.
                val songs = (state.exploreTopSongs + state.exploreSongs).distinctBy { it.id }.filter { it.isPlayable }
                // With nothing playable, the whole Play/Shuffle row is left out rather than shown
                // with buttons that would do nothing.
                if (songs.isNotEmpty()) {
                    item {
                        // The play button pauses or resumes when the current song is one of these.
                        val engaged = songs.any { it.id == playingSongId }
                        // Play and Shuffle sit side by side, 12 dp apart.
                        Row(Modifier.padding(horizontal = 16.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            // The button shows the playing state only when a song from this list
                            // is current and the player is running. If a song from elsewhere is
                            // playing, a tap starts this list instead of pausing that song.
                            RoundPlayButton(isPlaying = engaged && isPlaying, onClick = {
                                if (engaged) onTogglePlayPause() else onPlaySource(songs, null, false)
                            })
                            // Shuffle always starts the merged list with the flag set to true,
                            // even when one of its songs is already playing.
                            RoundIconAction("Shuffle", { onPlaySource(songs, null, true) }) {
                                // The icon is tinted for the page background, matching the text
                                // around it.
                                exploreShuffleIconLambda(MaterialTheme.colorScheme.onBackground)
                            }
                        }
                    }
                }
                // The "top" and "latest" prefixes keep keys unique. A song in both lists gets keys
                // "top-x" and "latest-x", and a lazy list does not accept duplicate keys.
                songSection("Most played", state.exploreTopSongs, "top", state, playingSongId, isPlaying, artworkUrl, onSongPlay, onToggleLike, onSongMenu)
                // This section gets the same player and like state as Most played, so a song shown
                // twice is highlighted in both places.
                songSection("Latest", state.exploreSongs, "latest", state, playingSongId, isPlaying, artworkUrl, onSongPlay, onToggleLike, onSongMenu)
            }
            // Artists are keyed by id with their own prefix, so each row keeps its item state when
            // the list reorders.
            SearchFilter.ARTISTS -> items(state.exploreArtists, key = { "artist-${it.id}" }) { artist ->
                Row(
                    Modifier.fillMaxWidth().clickable { onArtistOpen(artist.id) }.padding(horizontal = 16.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // artistImageUrl is only called when the avatar path is present. Otherwise
                    // Artwork gets null.
                    Artwork(artist.avatarPath?.let(artistImageUrl), 48.dp, shape = CircleShape)
                    // The weight lets the name column take the free width, which pushes the Follow
                    // button to the end of the row.
                    Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
                        // Long names are cut to one line with an ellipsis, so every row keeps the
                        // same height.
                        Text(artist.artistName, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        // The count is shown as the raw number, with no plural handling or
                        // abbreviation, for example "1 followers" or "12000 followers".
                        Text("${artist.followerCount} followers", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    // No Follow on the viewer's own artist.
                    if (artist.userId != viewerId) {
                        // The button sends the same callback whether or not the artist is
                        // followed, so the callback decides whether that means follow or unfollow.
                        TextButton(onClick = { onFollowArtist(artist.id) }) {
                            // The label only reflects whether the id is in followedArtistIds. It
                            // changes once the state updates, not on the tap itself.
                            Text(if (artist.id in state.followedArtistIds) "Following" else "Follow")
                        }
                    }
                }
            }
            // Albums get two sections, and each one drops out on its own when its list is empty.
            SearchFilter.ALBUMS -> {
                // Top albums show a play count from exploreTopAlbumPlays when that map has the
                // album id.
                albumSection("Top albums", state.exploreTopAlbums, "top", state.exploreTopAlbumPlays, artworkUrl, onAlbumOpen)
                // An empty map means New albums never show a play count.
                albumSection("New albums", state.exploreAlbums, "new", emptyMap(), artworkUrl, onAlbumOpen)
            }
            // Each playlist card reads its save count and preview by playlist id from separate
            // maps in the state.
            SearchFilter.PLAYLISTS -> items(state.explorePlaylists, key = { "playlist-${it.id}" }) { playlist ->
                val preview = state.playlistPreviews[playlist.id]
                // The Box only adds the outer padding around the card.
                Box(Modifier.padding(horizontal = 16.dp, vertical = 6.dp)) {
                    // Missing data falls back to defaults: 0 saves and 0 songs when there is no
                    // entry. The covers are the preview's covers if there are any. Otherwise they
                    // are the playlist's own displayCoverPath as a one-item list, or an empty list
                    // when that path is null too.
                    PublicPlaylistCard(
                        playlist = playlist,
                        saves = state.playlistSaveCounts[playlist.id] ?: 0L,
                        coverUrlFor = artworkUrl,
                        onOpen = { onPlaylistOpen(playlist) },
                        songCount = preview?.songCount ?: 0,
                        covers = preview?.covers?.takeIf { it.isNotEmpty() } ?: listOfNotNull(playlist.displayCoverPath),
                    )
                }
            }
            // These filters add nothing here, so only the header, any loader and the closing
            // spacer appear.
            SearchFilter.ALL, SearchFilter.LISTENERS -> Unit
        }
        // Added under every filter, including the ones with no rows.
        item(content = exploreSpacer28Lambda)
    }
}

/**
 * Adds a titled block of song rows to the surrounding lazy list. Each row's key is keyPrefix plus
 * the song id, so two calls need different prefixes whenever their lists can share songs.
 */
private fun LazyListScope.songSection(
    title: String,
    songs: List<SongWithArtist>,
    keyPrefix: String,
    state: BrowseUiState,
    playingSongId: String?,
    isPlaying: Boolean,
    artworkUrl: (String) -> String,
    onSongPlay: (SongWithArtist) -> Unit,
    onToggleLike: (String) -> Unit,
    onSongMenu: (SongWithArtist) -> Unit,
) {
    // Returning before the title means an empty list leaves no heading with nothing under it.
    if (songs.isEmpty()) return
    // The title is its own item, so it scrolls like a normal row.
    item { ExploreSectionTitle(title) }
    // A row counts as current whenever its id matches playingSongId. It only shows as playing when
    // the player is also running.
    items(songs, key = { "$keyPrefix-${it.id}" }) { song ->
        SongListItem(
            song = song,
            artworkUrlFor = artworkUrl,
            isCurrent = song.id == playingSongId,
            isPlaying = song.id == playingSongId && isPlaying,
            isLiked = song.id in state.likedSongIds,
            onPlay = { onSongPlay(song) },
            onToggleLike = { onToggleLike(song.id) },
            onOpenMenu = { onSongMenu(song) },
        )
    }
}

/**
 * Adds a titled block of album rows, keyed as keyPrefix plus album id. A play count appears only
 * for albums that have an entry in plays.
 */
private fun LazyListScope.albumSection(
    title: String,
    albums: List<Album>,
    keyPrefix: String,
    plays: Map<String, Long>,
    artworkUrl: (String) -> String,
    onAlbumOpen: (Album) -> Unit,
) {
    // An empty list adds neither the title nor any rows.
    if (albums.isEmpty()) return
    // Uses the same title style as the song sections, so both kinds of block line up.
    item { ExploreSectionTitle(title) }
    // The row's whole width is the tap target, and the padding is inside the clickable area.
    items(albums, key = { "$keyPrefix-${it.id}" }) { album ->
        Row(
            Modifier.fillMaxWidth().clickable { onAlbumOpen(album) }.padding(horizontal = 16.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The cover URL is only built when coverPath is present. Otherwise the artwork gets
            // null.
            Artwork(album.coverPath?.let(artworkUrl), 52.dp)
            // The text column has no weight, so it only takes the width its text needs.
            Column(Modifier.padding(start = 12.dp)) {
                // The title is cut to one line with an ellipsis.
                Text(album.title, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // For an artist named Nova with 1200 plays, the line is "Nova · 1200 plays". With
                // no plays entry it is just "Nova". With no artist but a count, it is " · 1200
                // plays", starting with a space.
                val line = album.artist?.artistName.orEmpty() + (plays[album.id]?.let { " · $it plays" } ?: "")
                // This line is drawn smaller and in the muted variant color, below the bold title.
                Text(line, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

/**
 * Heading for one song or album block, indented 16 dp to line up with the rows below it.
 */
@Composable
private fun ExploreSectionTitle(title: String) {
    Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 16.dp, top = 16.dp, bottom = 6.dp))
}
