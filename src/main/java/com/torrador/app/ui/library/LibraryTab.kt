/*
 * Builds the Library screen as one Compose LazyColumn driven by a LibraryUiState. The body is one
 * of three: library search results while state.isSearchingLibrary is true, a retry panel when
 * offline with no library content, or the category cards followed by a preview of up to three
 * history songs. Other user actions go back to the caller through callbacks. The only local state
 * is the list scroll position and whether the create-playlist dialog is open. A sticky search
 * field stays pinned above whichever body is shown, and countLabel turns collection sizes into
 * card and row subtitles.
 */
package com.torrador.app.ui.library

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.torrador.app.album.Album
import com.torrador.app.data.Connectivity
import com.torrador.app.library.LibraryUiState
import com.torrador.app.playlist.Playlist
import com.torrador.app.song.SongWithArtist
import com.torrador.app.ui.components.Artwork
import com.torrador.app.ui.components.LoadFailure
import com.torrador.app.ui.components.noAvatarIcon
import com.torrador.app.ui.components.SectionHeader
import com.torrador.app.ui.components.hairlineBorder
import com.torrador.app.ui.components.pressScale
import com.torrador.app.ui.components.rememberPressInteractionSource
import com.torrador.app.ui.navigation.MainTab
import com.torrador.app.ui.navigation.ScrollToTopOnReselect

/** Horizontal page margin. */
private val PageMargin = 16.dp

/** Vertical gap between category cards. */
internal val CardGap = 6.dp

/** Vertical spacing between page sections. */
internal val SectionGap = 20.dp

/**
 * The Library tab: a header, a pinned search field, and either the library
 * search results or the category cards followed by a listening-history preview.
 */
@Composable
fun LibraryTab(
    state: LibraryUiState,
    artworkUrlFor: (String?) -> String?,
    artistImageUrlFor: (String?) -> String?,
    playingSongId: String?,
    isPlaying: Boolean,
    hasUnreadNotifications: Boolean,
    onQueryChange: (String) -> Unit,
    onOpenLikes: () -> Unit,
    onOpenPlaylists: () -> Unit,
    onOpenAlbums: () -> Unit,
    onOpenFollowing: () -> Unit,
    onOpenAlbum: (Album) -> Unit,
    onOpenArtist: (String) -> Unit,
    onOpenPlaylist: (Playlist) -> Unit,
    onPlaySong: (SongWithArtist) -> Unit,
    onOpenSongMenu: (SongWithArtist) -> Unit,
    onOpenPlaylistMenu: (Playlist) -> Unit,
    onToggleLike: (String) -> Unit,
    onOpenHistory: () -> Unit,
    onOpenNotifications: () -> Unit,
    onOpenSettings: () -> Unit,
    onCreatePlaylist: (String, Boolean) -> Unit = { _, _ -> },
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Collected as Compose state, so a connectivity change recomposes the tab and can swap the
    // retry panel for the category layout. Without an initial value, collectAsState needs a
    // StateFlow here.
    val isOnline by Connectivity.isOnline.collectAsState()
    // The scroll state is hoisted out of the LazyColumn so the same instance can also be handed to
    // ScrollToTopOnReselect below.
    val listState = rememberLazyListState()
    // Receives the list's own state together with MainTab.LIBRARY, tying reselection of this tab
    // to this list's scroll position.
    ScrollToTopOnReselect(MainTab.LIBRARY, listState)
    // Remembered across recompositions. Only the header's create button sets it to true;
    // dismissing or creating sets it back to false.
    var showCreateDialog by remember { mutableStateOf(false) }

    // The dialog is composed outside the LazyColumn, so it does not depend on the header item
    // staying composed after the header scrolls out of view.
    if (showCreateDialog) {
        // onCreate closes the dialog before forwarding the title and public flag. With the default
        // onCreatePlaylist, which is a no-op, confirming only closes the dialog.
        CreatePlaylistDialog(
            onDismiss = { showCreateDialog = false },
            onCreate = { title, isPublic ->
                showCreateDialog = false
                onCreatePlaylist(title, isPublic)
            },
        )
    }

    // The caller's modifier comes first, then fillMaxSize, so the list always fills the space it
    // is given.
    LazyColumn(modifier = modifier.fillMaxSize(), state = listState) {
        // The header is a plain item, so it scrolls away, unlike the sticky search field below it.
        item {
            LibraryHeader(
                onNewPlaylist = { showCreateDialog = true },
                onOpenSettings = onOpenSettings,
            )
        }
        // Pinned while the list scrolls.
        stickyHeader {
            // The field only shows state.libraryQuery and forwards edits. Whether search mode is
            // on is decided by the state, not by this field.
            LibrarySearchField(
                query = state.libraryQuery,
                onQueryChange = onQueryChange,
                // Paints its own background so rows scrolling beneath it
                // don't show through.
                modifier = Modifier
                    .background(MaterialTheme.colorScheme.background)
                    .padding(bottom = 10.dp),
            )
        }

        // Search mode is checked before the offline check, so matches are still listed while
        // offline.
        if (state.isSearchingLibrary) {
            librarySearchResults(
                state = state,
                artworkUrlFor = artworkUrlFor,
                artistImageUrlFor = artistImageUrlFor,
                onOpenAlbum = onOpenAlbum,
                onOpenArtist = onOpenArtist,
                onOpenPlaylist = onOpenPlaylist,
                onOpenPlaylistMenu = onOpenPlaylistMenu,
                onPlaySong = onPlaySong,
            )
            // The same trailing gap as the normal page, so the last result does not sit flush
            // against the bottom of the list.
            item { Spacer(Modifier.height(SectionGap)) }
            // Leaving the builder lambda here means no category cards or history items are emitted
            // while searching.
            return@LazyColumn
        }

        // Offline with nothing loaded: offer a retry instead of an empty page.
        if (!isOnline && !state.hasLibraryContent) {
            // fillParentMaxHeight(0.72f) sizes the panel to 72% of the list viewport's height, not
            // the screen's.
            item {
                LoadFailure(
                    message = "Your library could not load.",
                    onRetry = onRetry,
                    modifier = Modifier.fillParentMaxHeight(0.72f),
                )
            }
            // Ends the list after the failure panel, so the retry panel and the cards are never
            // shown together.
            return@LazyColumn
        }

        // Each card adds CardGap / 2 of padding above and below, so neighbouring cards sit 3 + 3 =
        // 6dp apart. With this 6dp spacer, the first card starts 6 + 3 = 9dp below the search
        // field's bottom padding.
        item { Spacer(Modifier.height(CardGap)) }
        // Category cards with item counts.
        item { LibraryCategoryCard("Liked songs", countLabel(state.likedSongs.size, "song", "songs"), onOpenLikes, { LikedArtwork() }) }
        // Subtitles come from list sizes in the state through countLabel. For example, 1 playlist
        // gives "1 playlist", 4 give "4 playlists" and 0 gives "Nothing yet".
        item { LibraryCategoryCard("Playlists", countLabel(state.playlists.size, "playlist", "playlists"), onOpenPlaylists, { Icon(LucideListMusic, null, Modifier.size(18.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant) }) }
        item { LibraryCategoryCard("Albums", countLabel(state.savedAlbums.size, "album", "albums"), onOpenAlbums, { Icon(LucideAlbum, null, Modifier.size(18.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant) }) }
        item { LibraryCategoryCard("Following", countLabel(state.followedArtists.size, "artist", "artists"), onOpenFollowing, { Icon(LucideUsers, null, Modifier.size(18.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant) }) }
        // Listening history: the header shows once history has loaded, even
        // when it is empty.
        if (state.recentlyPlayed.isNotEmpty()) {
            // The "See all" text is clipped to a rounded shape before clickable, so its press
            // feedback follows the 6dp corners. It is clickable only in this branch, where there
            // is history to open.
            item { SectionHeader("Listening history", trailing = {
                Text(
                    "See all",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.clip(RoundedCornerShape(6.dp)).clickable(onClick = onOpenHistory).padding(horizontal = 4.dp, vertical = 4.dp),
                )
            }) }
            // Only a short preview; the full list is behind "See all".
            val previewHistory = state.recentlyPlayed.take(3)
            // The "history-" prefix keeps these keys apart from the other keyed items. The
            // previewed songs still need distinct ids, because LazyColumn rejects duplicate keys.
            items(previewHistory, key = { "history-${it.id}" }) { song ->
                HistoryItem(
                    song = song, state = state, artworkUrlFor = artworkUrlFor,
                    playingSongId = playingSongId, isPlaying = isPlaying, onToggleLike = onToggleLike,
                    onPlaySong = onPlaySong, onOpenSongMenu = onOpenSongMenu,
                )
            }
        } else if (state.historyLoaded) {
            // Reached only when recentlyPlayed is empty. While history has not loaded yet, neither
            // branch runs, so the empty message cannot show before loading ends.
            item { SectionHeader("Listening history") }
            item { EmptyState("You have not played anything yet.") }
        }

        // The bottom gap is added after the cards in both history cases, including when no history
        // section is shown.
        item { Spacer(Modifier.height(SectionGap)) }
    }
}

/** Header: screen title left; new-playlist and settings buttons right. */
@Composable
private fun LibraryHeader(
    onNewPlaylist: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    // The asymmetric padding (20dp at the start, 8dp at the end) lets the icon buttons, which add
    // their own touch padding, end nearer the edge than the title starts.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 20.dp, end = 8.dp, top = 12.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) makes the title take all spare width, which pushes both buttons to the end of
        // the row.
        Text(
            "Library",
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.weight(1f),
        )
        // The button only opens the dialog owned by LibraryTab. Creation itself goes through that
        // dialog's onCreate.
        IconButton(onClick = onNewPlaylist) {
            Icon(LucidePlus, contentDescription = "Create playlist")
        }
        IconButton(onClick = onOpenSettings) {
            Icon(LucideSettings, contentDescription = "Settings")
        }
    }
}

/** The single-line search field that filters the whole Library page. */
@Composable
private fun LibrarySearchField(
    query: String,
    onQueryChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The same shape is used for clip and hairlineBorder, so the background and the outline share
    // the 14dp corners.
    val shape = RoundedCornerShape(14.dp)
    // The caller's modifier, with its background and bottom padding, is applied first, so that
    // background spans the full width behind the 16dp margins. The field's own surface is clipped
    // and painted only inside the margins.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = PageMargin)
            .height(46.dp)
            .clip(shape)
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .hairlineBorder(shape)
            .padding(horizontal = 14.dp),
    ) {
        // A decorative icon. Its null description leaves the placeholder and the text field as
        // what accessibility services read.
        Icon(
            Icons.Filled.Search,
            contentDescription = null,
            Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.width(10.dp))
        // BasicTextField draws no chrome of its own. The Row supplies the surface and icon, and
        // decorationBox adds only the placeholder.
        BasicTextField(
            value = query,
            onValueChange = onQueryChange,
            singleLine = true,
            textStyle = MaterialTheme.typography.bodyMedium
                .copy(color = MaterialTheme.colorScheme.onBackground),
            cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
            modifier = Modifier.weight(1f),
            decorationBox = { inner ->
                // Placeholder shown while the query is empty.
                if (query.isEmpty()) {
                    // The placeholder is drawn before inner() in the same decoration box, so the
                    // cursor draws over it while the query is still empty.
                    Text(
                        "Search in library",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                inner()
            },
        )
    }
}

/**
 * One library category: an icon tile, the collection name, and its item
 * count. The whole row navigates into the category.
 */
@Composable
private fun LibraryCategoryCard(
    title: String,
    subtitle: String,
    onClick: () -> Unit,
    icon: @Composable () -> Unit,
) {
    // A single interaction source feeds both clickable and pressScale, so the scale effect reacts
    // to the same presses that trigger onClick. indication = null turns off the default ripple in
    // favour of that effect.
    val interactionSource = rememberPressInteractionSource()
    val shape = RoundedCornerShape(14.dp)
    // The outer padding comes before clip and clickable, so the margins are not tappable.
    // clickable comes after clip, so the press area matches the rounded card. The last padding is
    // the card's inner spacing.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = PageMargin, vertical = CardGap / 2)
            .clip(shape)
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .hairlineBorder(shape)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .pressScale(interactionSource)
            .padding(horizontal = 12.dp, vertical = 10.dp),
    ) {
        // A fixed 40dp rounded tile, so icons of any size line up the same way across all cards.
        Box(
            Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(MaterialTheme.colorScheme.surface),
            contentAlignment = Alignment.Center,
        ) { icon() }
        Spacer(Modifier.width(12.dp))
        // The text column takes the remaining width, which keeps the chevron pinned at the row's
        // end.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                title,
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                subtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // A decorative chevron. The whole row is the click target, not this icon.
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** A playlist search result: cover, title, song count and a menu button. */
@Composable
private fun PlaylistRow(
    playlist: Playlist,
    songCount: Int?,
    artworkUrlFor: (String?) -> String?,
    onClick: () -> Unit,
    onOpenMenu: () -> Unit,
) {
    // Press feedback works as in LibraryCategoryCard: a shared source drives pressScale and the
    // ripple is disabled.
    val interactionSource = rememberPressInteractionSource()
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .pressScale(interactionSource)
            .padding(horizontal = PageMargin, vertical = 4.dp),
    ) {
        // When displayCoverPath is null, artworkUrlFor is not called and a null url goes to
        // Artwork.
        Artwork(
            url = playlist.displayCoverPath?.let(artworkUrlFor),
            size = 52.dp,
            shape = RoundedCornerShape(8.dp),
        )
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                playlist.title,
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.titleSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A playlist with no entry in playlistSongCounts shows "Playlist". A count of 0 shows
            // "Nothing yet" and a count of 12 shows "12 songs".
            Text(
                songCount?.let { countLabel(it, "song", "songs") } ?: "Playlist",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The menu button has its own click handler, separate from the row's onClick, so tapping
        // it runs onOpenMenu and not onClick.
        IconButton(onClick = onOpenMenu) {
            Icon(
                Icons.Filled.MoreVert,
                contentDescription = "More options for ${playlist.title}",
                Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** Library search results, grouped into playlists, liked songs, albums and artists. */
private fun LazyListScope.librarySearchResults(
    state: LibraryUiState,
    artworkUrlFor: (String?) -> String?,
    artistImageUrlFor: (String?) -> String?,
    onOpenAlbum: (Album) -> Unit,
    onOpenArtist: (String) -> Unit,
    onOpenPlaylist: (Playlist) -> Unit,
    onOpenPlaylistMenu: (Playlist) -> Unit,
    onPlaySong: (SongWithArtist) -> Unit,
) {
    // With no matches at all, only this message is emitted, with the query trimmed (for example, "
    // rock " becomes "rock"), and the early return skips every group.
    if (!state.hasLibraryMatches) {
        item {
            Text(
                "Nothing in your library matches \"${state.libraryQuery.trim()}\".",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(horizontal = PageMargin, vertical = SectionGap),
            )
        }
        return
    }
    // Each group, with its header, is emitted only when it has matches, and the groups always come
    // in the order playlists, liked songs, albums, artists.
    if (state.matchingPlaylists.isNotEmpty()) {
        item { SectionHeader("Playlists") }
        // Keys carry a per-type prefix, so a playlist and an album that share an id still get
        // distinct keys.
        items(state.matchingPlaylists, key = { "found-playlist-${it.id}" }) { playlist ->
            PlaylistRow(
                playlist = playlist,
                songCount = state.playlistSongCounts[playlist.id],
                artworkUrlFor = artworkUrlFor,
                onClick = { onOpenPlaylist(playlist) },
                onOpenMenu = { onOpenPlaylistMenu(playlist) },
            )
        }
    }
    // Tapping a liked-song result plays it right away through onPlaySong instead of opening a
    // detail screen.
    if (state.matchingLikedSongs.isNotEmpty()) {
        item { SectionHeader("Liked songs") }
        items(state.matchingLikedSongs, key = { "found-song-${it.id}" }) { song ->
            SimpleResultRow(
                artworkUrl = song.artworkPath?.let(artworkUrlFor),
                shape = RoundedCornerShape(8.dp),
                title = song.title,
                subtitle = song.creditLine,
                onClick = { onPlaySong(song) },
            )
        }
    }
    if (state.matchingAlbums.isNotEmpty()) {
        item { SectionHeader("Albums") }
        // An album whose artist is null gets an empty subtitle line instead of no line.
        items(state.matchingAlbums, key = { "found-album-${it.id}" }) { album ->
            SimpleResultRow(
                artworkUrl = album.coverPath?.let(artworkUrlFor),
                shape = RoundedCornerShape(8.dp),
                title = album.title,
                subtitle = album.artist?.artistName ?: "",
                onClick = { onOpenAlbum(album) },
            )
        }
    }
    // Artists use artistImageUrlFor and a circular thumbnail, and only the artist id is passed on
    // to onOpenArtist.
    if (state.matchingArtists.isNotEmpty()) {
        item { SectionHeader("Artists") }
        items(state.matchingArtists, key = { "found-artist-${it.id}" }) { artist ->
            SimpleResultRow(
                artworkUrl = artist.avatarPath?.let(artistImageUrlFor),
                shape = CircleShape,
                title = artist.artistName,
                subtitle = "Artist",
                onClick = { onOpenArtist(artist.id) },
            )
        }
    }
}

/** A search result row: thumbnail (or a placeholder icon), title and subtitle. */
@Composable
private fun SimpleResultRow(
    artworkUrl: String?,
    shape: Shape,
    title: String,
    subtitle: String,
    onClick: () -> Unit,
) {
    // Unlike the playlist and card rows, this row uses the default clickable indication and has no
    // press scaling.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = PageMargin, vertical = 6.dp),
    ) {
        // The surfaceVariant background fills the clipped 44dp tile behind the image while it
        // loads, and behind the placeholder icon.
        Box(
            Modifier
                .size(44.dp)
                .clip(shape)
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            // Only a non-null url is given to AsyncImage. Crop fills the whole tile, cutting off
            // overflow instead of letterboxing.
            if (artworkUrl != null) {
                AsyncImage(
                    model = artworkUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            } else {
                // A null url, for example a song, album or artist with no image path, falls back
                // to noAvatarIcon.
                Icon(
                    noAvatarIcon,
                    contentDescription = null,
                    Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                title,
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.titleSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The subtitle is capped at one line like the title, so every result row keeps the
            // same height.
            Text(
                subtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/** Singular/plural label for a collection count; "Nothing yet" when empty. */
private fun countLabel(count: Int, singular: String, plural: String): String =
    if (count == 0) "Nothing yet" else "$count ${if (count == 1) singular else plural}"
