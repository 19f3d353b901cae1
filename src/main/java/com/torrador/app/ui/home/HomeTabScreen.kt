/*
 * Builds the Home tab as one lazy list fed by a BrowseUiState. At the top are a header row with
 * Feed, Notifications, messages and an account menu, and a row for shuffling all and refreshing.
 * Below them comes a run of shelves, each added only when its list in the state is non-empty. The
 * only state held here is the menu's open flag; everything else comes from the state or goes out
 * through callbacks. The cards and rows share CardColumn, CardTitle and CardSubtitle for width,
 * tap target and text style, and Shelf turns any keyed list into a horizontal row of cards.
 */
package com.torrador.app.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.torrador.app.album.Album
import com.torrador.app.browse.BrowseUiState
import com.torrador.app.browse.GeneratedPlaylist
import com.torrador.app.browse.StarterItem
import com.torrador.app.playlist.Playlist
import com.torrador.app.song.SongWithArtist
import com.torrador.app.ui.components.AppLoader
import com.torrador.app.ui.components.Artwork
import com.torrador.app.ui.components.LikeHeart
import com.torrador.app.ui.components.MessagesIcon
import com.torrador.app.ui.components.PublicPlaylistCard
import com.torrador.app.ui.components.SuggestedArtistCard

/**
 * The Home tab: the shelves of [state] (starter picks, this week's chart, artists to follow, new
 * releases, recent plays, upcoming releases, Made For You and the playlist shelves), with the
 * account menu and the way to messages at the top.
 */
@Composable
fun HomeTab(
    state: BrowseUiState,
    username: String?,
    email: String?,
    avatarUrl: String?,
    playingSongId: String?,
    isPlaying: Boolean,
    artworkUrlFor: (String) -> String,
    artistImageUrlFor: (String) -> String,
    onPlay: (SongWithArtist) -> Unit,
    onShuffleAll: () -> Unit,
    onOpenMenu: (SongWithArtist) -> Unit,
    onToggleLike: (SongWithArtist) -> Unit,
    onOpenArtist: (String) -> Unit,
    onToggleFollowArtist: (String) -> Unit,
    onOpenAlbum: (Album) -> Unit,
    onOpenAlbumId: (String) -> Unit,
    onTogglePresave: (Album) -> Unit,
    onOpenGeneratedPlaylist: (GeneratedPlaylist) -> Unit,
    onOpenPublicPlaylist: (Playlist) -> Unit,
    onOpenTopCharts: () -> Unit,
    onOpenNewReleases: () -> Unit,
    onOpenMessages: () -> Unit,
    onOpenFeed: () -> Unit,
    onOpenNotifications: () -> Unit,
    onRefresh: () -> Unit,
    onOpenProfile: () -> Unit,
    onEditProfile: () -> Unit,
    onOpenBackgrounds: () -> Unit,
    canUseBackgrounds: Boolean,
    onOpenSettings: () -> Unit,
    onOpenHelp: () -> Unit,
    onOpenWhatsNew: () -> Unit,
    hasNewRelease: Boolean,
    onCheckForUpdate: () -> Unit,
    onSwitchAccount: () -> Unit,
    onLogOut: () -> Unit,
    onOpenYourMusic: () -> Unit,
    onOpenHistory: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // This is the only local state. Every menu action, and dismissing the menu, sets it back to
    // false.
    var menuOpen by remember { mutableStateOf(false) }
    // Maps a nullable artwork path to a URL, or to null when there is no path. Cards without
    // artwork therefore pass null on instead of calling artworkUrlFor.
    val optionalUrl: (String?) -> String? = { path -> path?.let(artworkUrlFor) }
    LazyColumn(modifier = modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 28.dp)) {
        item {
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp, top = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "Home",
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f),
                )
                TextButton(onClick = onOpenFeed) { Text("Feed") }
                TextButton(onClick = onOpenNotifications) { Text("Notifications") }
                IconButton(onClick = onOpenMessages) {
                    MessagesIcon(MaterialTheme.colorScheme.onBackground, Modifier.size(22.dp), "Messages")
                }
                Box {
                    TextButton(onClick = { menuOpen = true }) { Text("Account") }
                    // Each action closes the menu first and only then forwards, so the menu is
                    // gone when another screen opens.
                    AccountMenu(
                        expanded = menuOpen,
                        avatarUrl = avatarUrl,
                        username = username,
                        email = email,
                        onDismiss = { menuOpen = false },
                        onOpenProfile = { menuOpen = false; onOpenProfile() },
                        onEditProfile = { menuOpen = false; onEditProfile() },
                        onOpenBackgrounds = { menuOpen = false; onOpenBackgrounds() },
                        canUseBackgrounds = canUseBackgrounds,
                        onOpenSettings = { menuOpen = false; onOpenSettings() },
                        onOpenHelp = { menuOpen = false; onOpenHelp() },
                        onOpenWhatsNew = { menuOpen = false; onOpenWhatsNew() },
                        onCheckForUpdate = { menuOpen = false; onCheckForUpdate() },
                        hasNewRelease = hasNewRelease,
                        onSwitchAccount = { menuOpen = false; onSwitchAccount() },
                        onLogOut = { menuOpen = false; onLogOut() },
                        onOpenYourMusic = { menuOpen = false; onOpenYourMusic() },
                        onOpenHistory = { menuOpen = false; onOpenHistory() },
                    )
                }
            }
        }
        item {
            Row(Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
                TextButton(onClick = onShuffleAll) { Text("Shuffle all") }
                TextButton(onClick = onRefresh) { Text("Refresh data") }
            }
        }
        // Nothing has loaded yet: a loader instead of empty shelves.
        if (state.isLoading && !state.hasHomeContent) {
            item { AppLoader(Modifier.fillMaxWidth().padding(32.dp)) }
        }
        // An error shows above the shelves but does not hide them. The shelves below still show
        // whatever the state holds.
        state.errorMessage?.let { message ->
            item { Text(message, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(16.dp)) }
        }
        if (state.showStarter) {
            // The same starter shelf gets a different title depending on whether its picks are
            // personal.
            item { ShelfHeader(if (state.starterIsPersonal) "Back for more" else "Start here") }
            item {
                StarterShelf(
                    items = state.starterSongs,
                    playingSongId = playingSongId,
                    isPlaying = isPlaying,
                    artworkUrlFor = artworkUrlFor,
                    onPlay = onPlay,
                    onOpenMenu = onOpenMenu,
                    onOpenAlbum = onOpenAlbumId,
                )
            }
        }
        if (state.weeklyChart.isNotEmpty()) {
            item { ShelfHeader("Top charts", onSeeAll = onOpenTopCharts) }
            // Only the first five chart songs appear here; See all opens the rest.
            val top = state.weeklyChart.take(5)
            // Keys carry a chart- prefix, which keeps them apart from any other keyed item in this
            // same list.
            items(top.size, key = { "chart-${top[it].id}" }) { index ->
                val song = top[index]
                val isCurrent = song.id == playingSongId
                // Rank is one-based, taken from the position. A song missing from the play counts
                // shows 0 plays, and a missing previous rank makes ChartRow show New.
                ChartRow(
                    rank = index + 1,
                    song = song,
                    plays = state.weeklyPlayCounts[song.id] ?: 0L,
                    previousRank = state.weeklyPreviousRanks[song.id],
                    artworkUrlFor = optionalUrl,
                    isCurrent = isCurrent,
                    isCurrentlyPlaying = isCurrent && isPlaying,
                    isLiked = song.id in state.likedSongIds,
                    onPlay = { onPlay(song) },
                    onToggleLike = { onToggleLike(song) },
                    onOpenMenu = { onOpenMenu(song) },
                )
            }
        }
        val suggested = state.suggestedArtists.artists
        if (suggested.isNotEmpty()) {
            item { ShelfHeader("Artists for you") }
            item {
                Shelf(suggested, key = { it.id }) { artist ->
                    SuggestedArtistCard(
                        artist = artist,
                        isFollowing = artist.id in state.followedArtistIds,
                        imageUrlFor = artistImageUrlFor,
                        onOpen = { onOpenArtist(artist.id) },
                        onToggleFollow = { onToggleFollowArtist(artist.id) },
                    )
                }
            }
        }
        if (state.newReleases.isNotEmpty()) {
            item { ShelfHeader("New releases", onSeeAll = onOpenNewReleases) }
            item {
                // Taps are checked by kind: onPlay acts only for tracks and onOpenAlbum only for
                // records, so a call for the other kind does nothing.
                Shelf(state.newReleases, key = { it.id }) { entry ->
                    NewReleaseCard(
                        item = entry,
                        artworkUrlFor = optionalUrl,
                        playingSongId = playingSongId,
                        isPlaying = isPlaying,
                        onPlay = { if (it is StarterItem.Track) onPlay(it.song) },
                        onOpenAlbum = { if (it is StarterItem.Record) onOpenAlbum(it.album) },
                        isFollowed = entry.id in state.newReleasesFromFollowed,
                    )
                }
            }
        }
        if (state.recentSongs.isNotEmpty()) {
            item { ShelfHeader("Recent plays") }
            item {
                Shelf(state.recentSongs, key = { it.id }) { song ->
                    val isCurrent = song.id == playingSongId
                    RecentPlayCard(
                        item = song,
                        artworkUrlFor = optionalUrl,
                        isCurrent = isCurrent,
                        isCurrentlyPlaying = isCurrent && isPlaying,
                        onPlay = { onPlay(song) },
                    )
                }
            }
        }
        if (state.upcomingReleases.isNotEmpty()) {
            item { ShelfHeader("Coming soon") }
            item {
                Shelf(state.upcomingReleases, key = { it.id }) { album ->
                    UpcomingCard(
                        album = album,
                        isPresaved = album.id in state.presavedAlbumIds,
                        artworkUrlFor = optionalUrl,
                        onOpenAlbum = { onOpenAlbum(album) },
                        onTogglePresave = { onTogglePresave(album) },
                    )
                }
            }
        }
        if (state.madeForYou.isNotEmpty()) {
            item { ShelfHeader("Recommended playlists for you") }
            item {
                // Colours are worked out once for the whole shelf. A playlist missing from that
                // map falls back to a colour derived from its own id.
                val colours = shelfColours(state.madeForYou)
                Shelf(state.madeForYou, key = { it.id }) { playlist ->
                    GeneratedPlaylistCard(
                        playlist = playlist,
                        colour = colours[playlist.id] ?: shelfColour(playlist.id),
                        artworkUrlFor = optionalUrl,
                        onOpenPlaylist = { onOpenGeneratedPlaylist(playlist) },
                    )
                }
            }
        }
        // Each playlist shelf adds nothing when its list is empty, like the shelves above.
        playlistShelf("Playlists by Torrador", state.officialPlaylists, state, artworkUrlFor, onOpenPublicPlaylist)
        playlistShelf("Featured playlists", state.featuredPlaylists, state, artworkUrlFor, onOpenPublicPlaylist)
        playlistShelf(
            if (state.playlistsAreTrending) "Trending playlists" else "Popular playlists",
            state.popularPlaylists, state, artworkUrlFor, onOpenPublicPlaylist,
        )
        // Adds space after the last shelf, on top of the list's 28dp bottom padding.
        item { Spacer(Modifier.height(28.dp)) }
    }
}

/**
 * Adds a titled playlist shelf to the list, or nothing at all for an empty list. Save counts
 * default to 0, and so do song counts when no preview exists. Covers come from the preview when it
 * has any; otherwise the playlist's own display cover is used, or an empty list when that is null
 * too.
 */
private fun androidx.compose.foundation.lazy.LazyListScope.playlistShelf(
    title: String,
    playlists: List<Playlist>,
    state: BrowseUiState,
    artworkUrlFor: (String) -> String,
    onOpen: (Playlist) -> Unit,
) {
    if (playlists.isEmpty()) return
    item { ShelfHeader(title) }
    item {
        Shelf(playlists, key = { it.id }) { playlist ->
            val preview = state.playlistPreviews[playlist.id]
            PublicPlaylistCard(
                playlist = playlist,
                saves = state.playlistSaveCounts[playlist.id] ?: 0L,
                coverUrlFor = artworkUrlFor,
                onOpen = { onOpen(playlist) },
                songCount = preview?.songCount ?: 0,
                covers = preview?.covers?.takeIf { it.isNotEmpty() } ?: listOfNotNull(playlist.displayCoverPath),
            )
        }
    }
}

/** One horizontally scrolling shelf of cards. */
@Composable
private fun <T> Shelf(items: List<T>, key: (T) -> Any, card: @Composable (T) -> Unit) {
    // Cards are keyed by the caller's key function, so keys must be unique within one shelf.
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        items(items, key = key) { card(it) }
    }
}

/** The title of a home shelf, with "See all" when the shelf has a page of its own. */
@Composable
fun ShelfHeader(title: String, modifier: Modifier = Modifier, onSeeAll: (() -> Unit)? = null) {
    Row(
        modifier = modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp, top = 24.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        // See all appears only when a handler is given; without one, the title takes the whole
        // row.
        if (onSeeAll != null) TextButton(onClick = onSeeAll) { Text("See all") }
    }
}

/** A new release: a song plays, a record opens its album. */
@Composable
fun NewReleaseCard(
    item: StarterItem,
    artworkUrlFor: (String?) -> String?,
    playingSongId: String?,
    isPlaying: Boolean,
    onPlay: (StarterItem) -> Unit,
    onOpenAlbum: (StarterItem) -> Unit,
    isFollowed: Boolean,
    cardWidth: Dp = 132.dp,
) {
    // Picks the title, subtitle and artwork path by kind. An album without an artist gets an empty
    // subtitle.
    val (title, subtitle, path) = when (item) {
        is StarterItem.Track -> Triple(item.song.title, item.song.creditLine, item.song.artworkPath)
        is StarterItem.Record -> Triple(item.album.title, item.album.artist?.artistName.orEmpty(), item.album.coverPath)
    }
    // Only a track can be current. A record is never highlighted, even while one of its songs
    // plays.
    val isCurrent = item is StarterItem.Track && item.song.id == playingSongId
    // A record opens its album and a track plays. The callbacks receive the item back and check
    // its kind again.
    CardColumn(onClick = { if (item is StarterItem.Record) onOpenAlbum(item) else onPlay(item) }, width = cardWidth) {
        Artwork(url = artworkUrlFor(path), size = cardWidth)
        CardTitle(title, highlighted = isCurrent && isPlaying)
        // Example: a subtitle of "Artist" on an entry from a followed artist reads "Artist ·
        // Following".
        CardSubtitle(if (isFollowed) "$subtitle · Following" else subtitle)
    }
}

/** A recently played song; tapping plays it again. */
@Composable
fun RecentPlayCard(
    item: SongWithArtist,
    artworkUrlFor: (String?) -> String?,
    isCurrent: Boolean,
    isCurrentlyPlaying: Boolean,
    onPlay: () -> Unit,
) {
    CardColumn(onClick = onPlay) {
        Artwork(url = artworkUrlFor(item.artworkPath), size = 132.dp)
        // The title is highlighted only when this is the current song and it is playing; a paused
        // current song keeps the plain colour.
        CardTitle(item.title, highlighted = isCurrent && isCurrentlyPlaying)
        CardSubtitle(item.creditLine)
    }
}

/** An upcoming album with its pre-save toggle. */
@Composable
fun UpcomingCard(
    album: Album,
    isPresaved: Boolean,
    artworkUrlFor: (String?) -> String?,
    onOpenAlbum: () -> Unit,
    onTogglePresave: () -> Unit,
) {
    CardColumn(onClick = onOpenAlbum) {
        Artwork(url = artworkUrlFor(album.coverPath), size = 132.dp)
        CardTitle(album.title, highlighted = false)
        CardSubtitle(album.artist?.artistName.orEmpty())
        // The pre-save button sits inside the clickable card. Its tap toggles the pre-save and
        // does not open the album.
        TextButton(onClick = onTogglePresave) { Text(if (isPresaved) "Pre-saved" else "Pre-save") }
    }
}

/** A Made For You playlist: its cover on its shelf colour, the title and the artists. */
@Composable
fun GeneratedPlaylistCard(
    playlist: GeneratedPlaylist,
    colour: Color,
    artworkUrlFor: (String?) -> String?,
    onOpenPlaylist: () -> Unit,
) {
    CardColumn(onClick = onOpenPlaylist) {
        MixCover(
            playlist = playlist,
            artworkUrlFor = { artworkUrlFor(it) },
            size = 132.dp,
            cornerRadius = 8.dp,
            colour = colour,
        )
        CardTitle(playlist.title, highlighted = false)
        CardSubtitle(playlist.artistLine)
    }
}

/** One row of the weekly chart: rank, cover, title, plays and the like heart. */
@Composable
fun ChartRow(
    rank: Int,
    song: SongWithArtist,
    plays: Long,
    previousRank: Int?,
    artworkUrlFor: (String?) -> String?,
    isCurrent: Boolean,
    isCurrentlyPlaying: Boolean,
    isLiked: Boolean,
    onPlay: () -> Unit,
    onToggleLike: () -> Unit,
    onOpenMenu: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onPlay).padding(horizontal = 16.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A fixed 28dp column keeps the artwork lined up across rows, however wide the rank number
        // is.
        Text("$rank", modifier = Modifier.width(28.dp), fontWeight = FontWeight.Bold)
        Artwork(url = artworkUrlFor(song.artworkPath), size = 44.dp, shape = RoundedCornerShape(4.dp))
        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            // The current song shows in the primary colour, and it is bold only while it is
            // playing.
            Text(
                song.title,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                color = if (isCurrent) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onBackground,
                fontWeight = if (isCurrentlyPlaying) FontWeight.Bold else FontWeight.Normal,
            )
            // A lower number is a better rank. Example: previous 5 and now 2 gives Up 3; previous
            // 1 and now 4 gives Down 3; no previous rank gives New; the same rank gives =.
            val movement = when {
                previousRank == null -> "New"
                previousRank > rank -> "Up ${previousRank - rank}"
                previousRank < rank -> "Down ${rank - previousRank}"
                else -> "="
            }
            CardSubtitle("${song.creditLine} · $plays plays · $movement")
        }
        // The like and menu buttons take their own taps, so tapping them does not also play the
        // song through the row.
        IconButton(onClick = onToggleLike) {
            LikeHeart(isLiked = isLiked, contentDescription = if (isLiked) "Unlike" else "Like")
        }
        TextButton(onClick = onOpenMenu) { Text("···") }
    }
}

@Composable
private fun CardColumn(onClick: () -> Unit, width: Dp = 132.dp, content: @Composable () -> Unit) {
    // Fixes the card width and makes the whole column the tap target. The 132dp default matches
    // the artwork size the cards use.
    Column(modifier = Modifier.width(width).clickable(onClick = onClick)) { content() }
}

@Composable
private fun CardTitle(text: String, highlighted: Boolean) {
    // One line with an ellipsis. The primary colour marks the item that is playing.
    Text(
        text,
        modifier = Modifier.padding(top = 6.dp),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        fontWeight = FontWeight.SemiBold,
        color = if (highlighted) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onBackground,
    )
}

@Composable
private fun CardSubtitle(text: String) {
    // One muted line with an ellipsis, so long credit lines never push the card taller.
    Text(
        text,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
