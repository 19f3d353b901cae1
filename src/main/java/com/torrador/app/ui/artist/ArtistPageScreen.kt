/*
 * Builds a profile page as one pull-to-refresh lazy column. It holds the hero, stats with an
 * overflow menu, the followed-by row, the bio, the action buttons, the tab strip, then the
 * selected tab's items and a bottom spacer. The tab list depends on whether the page belongs to a
 * listener, and a selected tab missing from that list falls back to Overview. Tab content is
 * emitted through paneItem and paneItems with a motion value remembered from the selected tab's
 * index. The private helpers below render release rows, song card rows, single song rows and the
 * upload button, each forwarding taps to the screen's callbacks.
 */
package com.torrador.app.ui.artist

import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.torrador.app.artist.ArtistPageUiState
import com.torrador.app.artist.ArtistTab
import com.torrador.app.artist.ReleaseCard
import com.torrador.app.playlist.Playlist
import com.torrador.app.song.SongWithArtist
import com.torrador.app.ui.components.AppLoader
import com.torrador.app.ui.components.BlockDialog
import com.torrador.app.ui.components.LoadFailure
import com.torrador.app.ui.components.PlaceholderArtwork
import com.torrador.app.ui.components.PublicPlaylistCard
import com.torrador.app.ui.components.SectionHeader
import com.torrador.app.ui.song.SongListItem

/**
 * An artist's (or listener's) page, also the Profile tab when [ArtistPageUiState.isOwnPage]: the
 * hero, follower stats, the action row and the tabs. A null [onBack] hides the back button (the
 * Profile tab). Every action goes out through the callbacks; the page keeps only the open menu
 * and the block confirmation.
 */
@Composable
fun ArtistPageScreen(
    state: ArtistPageUiState,
    playingSongId: String?,
    isPlaying: Boolean,
    artworkUrlFor: (String) -> String,
    artistImageUrlFor: (String) -> String,
    backgroundUrlFor: (String) -> String,
    onBack: (() -> Unit)?,
    onRefresh: () -> Unit,
    onSelectTab: (ArtistTab) -> Unit,
    onToggleFollow: () -> Unit,
    onPlayAll: () -> Unit,
    onPlaySong: (SongWithArtist) -> Unit,
    onToggleLike: (String) -> Unit,
    onOpenSongMenu: (SongWithArtist) -> Unit,
    onOpenAlbum: (String) -> Unit,
    onOpenPlaylist: (Playlist) -> Unit,
    onOpenArtist: (String) -> Unit,
    onOpenFollowers: () -> Unit,
    onOpenFollowing: () -> Unit,
    onShare: () -> Unit,
    onReport: () -> Unit,
    onBlock: (onDone: () -> Unit) -> Unit,
    onUnblock: () -> Unit,
    onOpenLink: (String) -> Unit,
    onEditProfile: () -> Unit,
    onEditAbout: () -> Unit,
    onUploadMusic: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val artist = state.artist
    // With no artist, a loader shows while loading. Otherwise a failure message appears with
    // onRefresh as the retry, using a default text when the state has no error message.
    if (artist == null) {
        Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            if (state.isLoading) AppLoader() else LoadFailure(state.errorMessage ?: "This artist is no longer available.", onRefresh)
        }
        return
    }
    var menuOpen by remember { mutableStateOf(false) }
    var confirmBlock by remember { mutableStateOf(false) }
    // onBlock is given a completion callback. The dialog stays open, showing isBlocking, until the
    // caller invokes it, while cancel closes it at once.
    if (confirmBlock) {
        BlockDialog(
            name = artist.artistName,
            isBusy = state.isBlocking,
            onBlock = { onBlock { confirmBlock = false } },
            onCancel = { confirmBlock = false },
        )
    }
    // Listener pages swap Music and About for History.
    val tabs = if (state.isListener) {
        listOf(ArtistTab.OVERVIEW, ArtistTab.PLAYLISTS, ArtistTab.LIKED, ArtistTab.HISTORY)
    } else {
        listOf(ArtistTab.OVERVIEW, ArtistTab.MUSIC, ArtistTab.PLAYLISTS, ArtistTab.LIKED, ArtistTab.ABOUT)
    }
    // For example, a MUSIC tab kept in state while viewing a listener page is not in the list, so
    // Overview is shown and its index drives the motion.
    val selected = state.selectedTab.takeIf { it in tabs } ?: ArtistTab.OVERVIEW
    val motion = rememberPaneMotion(tabs.indexOf(selected))
    // Play is available when there is a released song or any liked song that is playable.
    val playable = state.releasedSongs.isNotEmpty() || state.artistLikedSongs.any { it.isPlayable }

    PullToRefreshBox(isRefreshing = state.isRefreshing, onRefresh = onRefresh, modifier = modifier.fillMaxSize()) {
        LazyColumn(Modifier.fillMaxSize()) {
            item(key = "hero") {
                // A page background path wins over the artist's banner. When both are missing, the
                // banner URL is null.
                ProfileHero(
                    bannerUrl = state.backgroundPath?.let(backgroundUrlFor) ?: artist.bannerPath?.let(artistImageUrlFor),
                    avatarUrl = artist.avatarPath?.let(artistImageUrlFor),
                    name = artist.artistName,
                    isVerified = state.isVerified,
                    isStaff = state.isStaff,
                    artistRole = state.artistRole,
                    isListener = state.isListener,
                    foundingNumber = state.foundingNumber,
                    memberSince = state.memberSince,
                    onBack = onBack,
                    trailingContent = ArtistPageScreenLambdas.shareIcon,
                    trailingDescription = "Share this page",
                    onTrailingClick = onShare,
                )
            }
            item(key = "stats") {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Listener pages pass null for releases.
                    ArtistStats(
                        followers = state.followerCount,
                        following = state.followingCount,
                        releases = if (state.isListener) null else state.releases.size,
                        onFollowersClick = onOpenFollowers,
                        onFollowingClick = onOpenFollowing,
                        modifier = Modifier.weight(1f),
                    )
                    // The overflow menu exists only on other people's pages. Block and Unblock
                    // appear only when the page has an ownerUserId.
                    if (!state.isOwnPage) {
                        Box {
                            IconButton(onClick = { menuOpen = true }) { Icon(Icons.Filled.MoreVert, "More") }
                            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                                DropdownMenuItem(
                                    text = ArtistPageScreenLambdas.reportLabel,
                                    leadingIcon = ArtistPageScreenLambdas.reportIcon,
                                    onClick = { menuOpen = false; onReport() },
                                )
                                if (state.ownerUserId != null) {
                                    // Unblock acts at once, while Block first goes through the
                                    // confirmation dialog.
                                    DropdownMenuItem(
                                        text = { Text(if (state.isBlocked) "Unblock" else "Block", style = MaterialTheme.typography.bodyMedium) },
                                        onClick = {
                                            menuOpen = false
                                            if (state.isBlocked) onUnblock() else confirmBlock = true
                                        },
                                    )
                                }
                            }
                        }
                    }
                }
            }
            item(key = "followed-by") {
                FollowedByRow(state.mutualFollowers, state.followerCount, artistImageUrlFor, onOpenFollowers)
            }
            item(key = "bio") {
                // A missing or blank biography still leaves this keyed item in the list, just with
                // no content.
                artist.biography?.takeIf { it.isNotBlank() }?.let { ArtistBio(it, Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) }
            }
            item(key = "actions") {
                // Checks run in a fixed order: own page, then blocked, then following. An own page
                // that is also marked blocked still reads "Edit profile". The follow icon shows
                // only in the plain Follow case.
                ArtistActions(
                    canPlay = playable,
                    secondaryLabel = when {
                        state.isOwnPage -> "Edit profile"
                        state.isBlocked -> "Unblock"
                        state.isFollowing -> "Following"
                        else -> "Follow"
                    },
                    secondaryIcon = if (state.isOwnPage || state.isBlocked || state.isFollowing) null else Icons.Filled.PersonAdd,
                    onPlayAll = onPlayAll,
                    onSecondary = when {
                        state.isOwnPage -> onEditProfile
                        state.isBlocked -> onUnblock
                        else -> onToggleFollow
                    },
                    onShare = onShare,
                    modifier = Modifier.padding(vertical = 12.dp),
                )
            }
            item(key = "tabs") { ArtistTabs(tabs, selected, onSelectTab) }
            // A blocked page shows only the notice. return@LazyColumn ends the list builder here,
            // so the tab content and the bottom spacer are skipped.
            if (state.isBlocked) {
                paneItem(motion) { EmptyTabMessage("You blocked ${artist.artistName}.") }
                return@LazyColumn
            }
            when (selected) {
                ArtistTab.OVERVIEW -> if (state.isListener) {
                    // The taste section is skipped when stats are missing or empty.
                    state.listenerStats?.takeUnless { it.isEmpty }?.let { stats ->
                        paneItem(motion) { ArtistPageScreenLambdas.tasteHeader() }
                        paneItem(motion) {
                            // Plays and minutes for the top listened artist come from its entry in
                            // topArtists and default to 0 when it has no entry there.
                            val top = state.topArtists.firstOrNull { it.artist.id == state.topListenedArtist?.id }
                            TasteCards(
                                stats = stats,
                                topArtist = state.topListenedArtist,
                                topArtistPlays = top?.plays ?: 0,
                                topArtistMinutes = top?.minutes ?: 0,
                                memberSince = state.memberSince,
                                isOwner = state.isOwnPage,
                                artistImageUrlFor = artistImageUrlFor,
                                onOpenArtist = onOpenArtist,
                            )
                        }
                    }
                    if (state.topArtists.isNotEmpty()) {
                        paneItem(motion) { ArtistPageScreenLambdas.topArtistsHeader() }
                        paneItem(motion) {
                            LazyRow(contentPadding = PaddingValues(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                                // Rank is 1-based, and each card is keyed by artist id.
                                itemsIndexed(state.topArtists, key = { _, it -> it.artist.id }) { index, top ->
                                    RankedArtistCard(index + 1, top.artist, top.minutes, artistImageUrlFor) { onOpenArtist(top.artist.id) }
                                }
                            }
                        }
                    }
                    if (state.favouriteSongs.isNotEmpty()) {
                        paneItem(motion) { SectionHeader("Favourite songs") }
                        paneItem(motion) { SongCardRow(state.favouriteSongs, artworkUrlFor, playingSongId, isPlaying, onPlaySong) }
                    }
                    if (state.recentPlays.isNotEmpty()) {
                        paneItem(motion) { ArtistPageScreenLambdas.recentPlaysHeader() }
                        paneItem(motion) { SongCardRow(state.recentPlays, artworkUrlFor, playingSongId, isPlaying, onPlaySong) }
                    }
                } else {
                    // When there are no songs and no albums, the message shows, and an own page
                    // also gets the upload button. The sections below still run and add only what
                    // exists.
                    if (state.songs.isEmpty() && state.albums.isEmpty()) {
                        paneItem(motion) { EmptyTabMessage(if (state.isOwnPage) "Nothing uploaded yet." else "No music yet.") }
                        if (state.isOwnPage) paneItem(motion) { UploadButton(onUploadMusic) }
                    }
                    // Falls back to ownSongs when there are no popular songs, and shows at most
                    // five. For example, 8 popular songs show the first 5.
                    val popular = state.popularSongs.ifEmpty { state.ownSongs }.take(5)
                    if (popular.isNotEmpty()) {
                        paneItem(motion) { SectionHeader("Popular") }
                        paneItems(motion, popular, key = { "popular-${it.id}" }) { song ->
                            SongRow(song, state, artworkUrlFor, playingSongId, isPlaying, onPlaySong, onToggleLike, onOpenSongMenu)
                        }
                    }
                    if (state.releases.isNotEmpty()) {
                        paneItem(motion) { SectionHeader("Releases") }
                        paneItem(motion) { ReleaseRow(state.releases, artworkUrlFor, onPlaySong, onOpenAlbum) }
                    }
                }
                ArtistTab.MUSIC -> {
                    paneItem(motion) { ArtistPageScreenLambdas.albumsHeader() }
                    // Only cards marked isAlbum go in this row. An empty result shows the message
                    // instead, and the All tracks list below still follows.
                    val albumCards = state.releases.filter { it.isAlbum }
                    if (albumCards.isEmpty()) {
                        paneItem(motion) { EmptyTabMessage("No albums or EPs yet.") }
                    } else {
                        paneItem(motion) { ReleaseRow(albumCards, artworkUrlFor, onPlaySong, onOpenAlbum) }
                    }
                    paneItem(motion) { ArtistPageScreenLambdas.allTracksHeader() }
                    paneItems(motion, state.songs, key = { "track-${it.id}" }) { song ->
                        SongRow(song, state, artworkUrlFor, playingSongId, isPlaying, onPlaySong, onToggleLike, onOpenSongMenu)
                    }
                }
                ArtistTab.PLAYLISTS -> {
                    paneItem(motion) { ArtistPageScreenLambdas.playlistsHeader() }
                    if (state.playlists.isEmpty()) {
                        paneItem(motion) { ArtistPageScreenLambdas.noPlaylistsMessage() }
                    } else {
                        paneItem(motion) {
                            LazyRow(contentPadding = PaddingValues(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                                items(state.playlists, key = { it.id }) { playlist ->
                                    PublicPlaylistCard(playlist, 0, artworkUrlFor, { onOpenPlaylist(playlist) }, showOwner = false)
                                }
                            }
                        }
                    }
                }
                ArtistTab.LIKED -> {
                    // The message and the list do not conflict here: paneItems on an empty list
                    // adds nothing.
                    if (state.artistLikedSongs.isEmpty()) paneItem(motion) { EmptyTabMessage("No liked songs yet.") }
                    paneItems(motion, state.artistLikedSongs, key = { "liked-${it.id}" }) { song ->
                        SongRow(song, state, artworkUrlFor, playingSongId, isPlaying, onPlaySong, onToggleLike, onOpenSongMenu)
                    }
                }
                ArtistTab.HISTORY -> {
                    if (state.recentPlays.isEmpty()) paneItem(motion) { EmptyTabMessage("No recent plays.") }
                    paneItems(motion, state.recentPlays, key = { "recent-${it.id}" }) { song ->
                        SongRow(song, state, artworkUrlFor, playingSongId, isPlaying, onPlaySong, onToggleLike, onOpenSongMenu)
                    }
                }
                // Only the owner gets an edit action; on other pages onEditAbout is passed as
                // null.
                ArtistTab.ABOUT -> aboutSection(
                    state = state,
                    artistImageUrlFor = artistImageUrlFor,
                    artworkUrlFor = artworkUrlFor,
                    onOpenLink = onOpenLink,
                    onOpenAlbum = onOpenAlbum,
                    onPlaySong = onPlaySong,
                    onEditAbout = if (state.isOwnPage) onEditAbout else null,
                    motion = motion,
                )
            }
            // Reached only when the page is not blocked.
            item(key = "bottom", content = ArtistPageScreenLambdas.bottomSpacer)
        }
    }
}

/** The quiet line shown where a tab has nothing to list. */
@Composable
internal fun EmptyTabMessage(text: String) {
    Text(
        text,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 24.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
        textAlign = TextAlign.Center,
    )
}

/** One release: cover, title and "kind · year"; tapping opens the album or plays the single. */
@Composable
internal fun ReleaseTile(card: ReleaseCard, artworkUrlFor: (String) -> String?, onClick: () -> Unit) {
    Column(Modifier.width(132.dp).clickable(onClick = onClick)) {
        // artworkUrlFor may return null here. A null result falls back to the placeholder, just
        // like a missing path.
        val art = card.artworkPath?.let(artworkUrlFor)
        Box(Modifier.size(132.dp).clip(RoundedCornerShape(6.dp)).background(MaterialTheme.colorScheme.surfaceVariant)) {
            if (art != null) {
                AsyncImage(art, card.title, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            } else PlaceholderArtwork(132.dp)
        }
        Text(
            card.title,
            modifier = Modifier.padding(top = 6.dp),
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Nulls are dropped before joining, so a kind with no year shows the kind alone.
        Text(
            listOfNotNull(card.kind, card.year).joinToString(" · "),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
            maxLines = 1,
        )
    }
}

/**
 * A horizontal row of release tiles. A card carrying a song plays that song; otherwise its id is
 * opened as an album.
 */
@Composable
private fun ReleaseRow(
    cards: List<ReleaseCard>,
    artworkUrlFor: (String) -> String,
    onPlaySong: (SongWithArtist) -> Unit,
    onOpenAlbum: (String) -> Unit,
) {
    LazyRow(contentPadding = PaddingValues(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        items(cards, key = { it.id }) { card ->
            ReleaseTile(card, artworkUrlFor) { card.song?.let(onPlaySong) ?: onOpenAlbum(card.id) }
        }
    }
}

/**
 * Horizontal song cards. Only the card matching playingSongId is marked current, and it shows as
 * playing only while isPlaying is also true.
 */
@Composable
private fun SongCardRow(
    songs: List<SongWithArtist>,
    artworkUrlFor: (String) -> String,
    playingSongId: String?,
    isPlaying: Boolean,
    onPlaySong: (SongWithArtist) -> Unit,
) {
    LazyRow(contentPadding = PaddingValues(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        items(songs, key = { it.id }) { song ->
            FavouriteSongCard(song, artworkUrlFor, song.id == playingSongId, isPlaying && song.id == playingSongId) { onPlaySong(song) }
        }
    }
}

/**
 * Wraps SongListItem with this page's state. Liked status is read from state.likedSongIds, so a
 * toggle shows once the state updates.
 */
@Composable
private fun SongRow(
    song: SongWithArtist,
    state: ArtistPageUiState,
    artworkUrlFor: (String) -> String,
    playingSongId: String?,
    isPlaying: Boolean,
    onPlaySong: (SongWithArtist) -> Unit,
    onToggleLike: (String) -> Unit,
    onOpenSongMenu: (SongWithArtist) -> Unit,
) {
    SongListItem(
        song = song,
        artworkUrlFor = artworkUrlFor,
        isCurrent = song.id == playingSongId,
        isPlaying = isPlaying && song.id == playingSongId,
        isLiked = song.id in state.likedSongIds,
        onPlay = { onPlaySong(song) },
        onToggleLike = { onToggleLike(song.id) },
        onOpenMenu = { onOpenSongMenu(song) },
    )
}

/**
 * A centred call to upload, shown under the empty message on one's own page.
 */
@Composable
private fun UploadButton(onClick: () -> Unit) {
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        androidx.compose.material3.Button(onClick = onClick, content = ArtistPageScreenLambdas.uploadMusicLabel)
    }
}
