/*
 * Builds the Compose screens for browsing music: a grid landing page of door tiles, a genre detail
 * page, and a tag page. The grid and tag pages sit inside BrowsePage, a shared shell with a back
 * row, an optional tab strip and a lazy list. The genre page builds its own list with a large
 * hero, a row of tab pills and a sticky bar that fades in over the list as the user scrolls. The
 * genre and tag pages fill their lists through browseResults, which emits song rows, then albums,
 * then playlists, or a single loader or empty-text item. All data is read from BrowseUiState, and
 * every action goes back to the caller through a callback; the only local state is the genre
 * page's selected tab.
 */
package com.torrador.app.ui.search

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.torrador.app.album.Album
import com.torrador.app.browse.BrowseUiState
import com.torrador.app.playlist.Playlist
import com.torrador.app.song.Genres
import com.torrador.app.song.SongWithArtist
import com.torrador.app.ui.components.RoundIconAction
import com.torrador.app.ui.components.RoundPlayButton
import com.torrador.app.ui.components.SubTabs
import com.torrador.app.ui.components.AppLoader
import com.torrador.app.ui.components.Artwork
import com.torrador.app.ui.components.PublicPlaylistCard
import com.torrador.app.ui.song.SongListItem
import com.torrador.app.playlist.PlaylistPreview
import com.torrador.app.ui.components.isWithinDays
import com.torrador.app.ui.components.pressScale
import com.torrador.app.ui.components.rememberPressInteractionSource
import com.torrador.app.ui.theme.rememberDisplayFamily

/** Sentinel tile name for the “New releases” door on Browse. */
private const val NEW_DOOR = "__new_releases__"

/** The side margin of the browse pages. */
private val BrowseMargin = 16.dp

/** The genre page's doors, in the order of its tabs: all, most played, this month, playlists. */
private val GENRE_TABS = listOf("All", "Popular", "New", "Playlists")

/**
 * The shared page shell: a back row with the title, an optional sub-tab
 * strip, and a scrolling body.
 */
@Composable
private fun BrowsePage(
    title: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    tabs: List<String> = emptyList(),
    selectedTab: Int = 0,
    onSelectTab: (Int) -> Unit = {},
    body: LazyListScope.() -> Unit,
) {
    // The column stacks, from top to bottom, the back-and-title row, the optional tab strip and
    // the scrolling list, and the list takes the rest of the height.
    Column(modifier = modifier.fillMaxSize()) {
        // A 42dp tap target around a 22dp glyph.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 6.dp, end = 16.dp, top = 8.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The clip comes before clickable, so the pressed ripple is drawn inside the circle
            // and not as a square.
            Box(
                modifier = Modifier
                    .size(42.dp)
                    .clip(CircleShape)
                    .clickable(onClick = onBack),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Back",
                    modifier = Modifier.size(22.dp),
                    tint = MaterialTheme.colorScheme.onBackground,
                )
            }
            // Makes a 2dp gap between the back disc and the title. The row's start padding is only
            // 6dp because the 42dp disc already gives the glyph space around it.
            Spacer(Modifier.size(2.dp))
            // A long title is cut to one line with an ellipsis, so the header row always has the
            // same height.
            Text(
                text = title,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.ExtraBold,
                color = MaterialTheme.colorScheme.onBackground,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The strip is shown only when there are at least two labels. With the default empty list,
        // or a single label, the page has no strip, and selectedTab stays at 0.
        if (tabs.size > 1) {
            SubTabs(
                tabs = tabs,
                selected = selectedTab,
                onSelect = onSelectTab,
            )
        }
        // Jump back to the top when the active sub-tab changes so the
        // same view “refreshes” in place.
        val listState = rememberLazyListState()
        // The effect restarts each time selectedTab changes and scrolls to index 0, which is the
        // leading spacer. It also runs on first composition, when the list is already at the top.
        LaunchedEffect(selectedTab) { listState.scrollToItem(0) }
        // The list state is created in this function, so each page that uses the shell has its own
        // scroll position.
        LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxSize(),
        ) {
            // The body's items come after this 4dp spacer, so the body starts at index 1.
            item { Spacer(Modifier.height(4.dp)) }
            body()
            // Leaves 96dp of empty scroll room after the last body item.
            item { Spacer(Modifier.height(96.dp)) }
        }
    }
}

/**
 * Genre detail with a collapsing header: the page opens into a full-bleed
 * hero (big genre title over the art), and as the list scrolls a compact
 * sticky bar fades in carrying the genre name plus the back chevron.
 */
@Composable
fun GenrePageScreen(
    state: BrowseUiState,
    genre: String,
    playingSongId: String?,
    isPlaying: Boolean,
    artworkUrlFor: (String?) -> String?,
    genreArtUrlFor: (String?) -> String?,
    onPlay: (SongWithArtist) -> Unit,
    onPlayAll: (List<SongWithArtist>, Boolean) -> Unit,
    onTogglePlay: () -> Unit,
    onToggleLike: (String) -> Unit,
    onOpenMenu: (SongWithArtist) -> Unit,
    onOpenAlbum: (Album) -> Unit,
    onOpenPlaylist: (Playlist) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The key is genre, so opening a different genre resets the tab to 0. The value survives
    // recomposition only, because plain remember does not save it across configuration changes.
    // The indices match GENRE_TABS: 0 is All, 1 is Popular, 2 is New and 3 is Playlists.
    var tab by remember(genre) { mutableIntStateOf(0) }
    // Recomputed on every recomposition. Tab 1 gives a new list sorted by playCount from highest
    // to lowest. Tab 2 keeps songs whose createdAt passes isWithinDays for 30 days. Tabs 0 and 3
    // take the full list unchanged.
    val raw = when (tab) {
        1 -> state.genreSongs.sortedByDescending { it.playCount }
        2 -> state.genreSongs.filter { isWithinDays(it.createdAt, 30) }
        else -> state.genreSongs
    }
    // Only playable songs feed the play row, but browseResults is given raw. Unplayable songs are
    // still listed, yet they are left out of play-all and shuffle. For example, if raw holds 5
    // songs and 2 are not playable, play-all queues 3.
    val songs = raw.filter { it.isPlayable }
    // Each tab has its own empty message, which browseResults shows only when loading has finished
    // and the tab has nothing to show.
    val empty = when (tab) {
        1 -> "Nothing in this genre has been played yet."
        2 -> "Nothing new in this genre this month."
        3 -> "Nobody has made a playlist out of this genre yet."
        else -> "Nothing in this genre yet."
    }

    // This list state is separate from BrowsePage's, because this screen does not use the shell.
    // Item 0 is the hero and item 1 is the pills.
    val listState = rememberLazyListState()
    // Runs when the screen first appears and on every tab change.
    LaunchedEffect(tab) {
        // Switching doors keeps the hero out of the way: the new tab's
        // content top lands just under the sticky bar.
        if (listState.firstVisibleItemIndex > 1) listState.scrollToItem(1)
    }
    // Once the list is past the first item or scrolled far enough into the
    // hero, the compact bar takes over.
    val showBar by remember {
        // derivedStateOf reads the scroll state on each frame but notifies readers only when the
        // boolean flips, so scrolling does not recompose the screen on every pixel.
        // firstVisibleItemScrollOffset is measured in pixels, not dp. For example, still on the
        // hero at offset 600 shows the bar, while offset 300 keeps it hidden.
        derivedStateOf {
            listState.firstVisibleItemIndex > 0 ||
                listState.firstVisibleItemScrollOffset > 520
        }
    }
    // Animates between 0 and 1 over 180ms. The result drives the bar's background alpha, the dark
    // disc, the chevron tint and the title's alpha.
    val barAlpha by animateFloatAsState(
        if (showBar) 1f else 0f,
        tween(180),
        label = "genreBar",
    )
    // Read once here so that the page, the sticky bar's fill and the hero's bottom scrim all use
    // the same background colour.
    val bg = MaterialTheme.colorScheme.background

    // Children are drawn in order, so the bar placed after the list sits on top of it at the
    // top-left. The bar and its back button stay tappable even when barAlpha is 0.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(bg),
        contentAlignment = Alignment.TopStart,
    ) {
        // The hero, the pills and all result items share one list, so the hero scrolls away
        // together with the content.
        LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
            // heroArt is null when the genre has no genreArt entry, when that entry has no
            // imagePath, or when genreArtUrlFor returns null. In each of these cases GenreHero
            // falls back to its gradient.
            item(key = "hero") {
                val heroArt = state.genreArt[genre]?.imagePath?.let(genreArtUrlFor)
                // trackCount is the size of the full genre list, not the current tab's filtered or
                // playable list. loading is true only while nothing has arrived yet, so a reload
                // that already has songs keeps the count visible.
                GenreHero(
                    genre = genre,
                    artUrl = heroArt,
                    trackCount = state.genreSongs.size,
                    loading = state.isBrowseLoading && state.genreSongs.isEmpty(),
                )
                // The check uses the playable songs of the current tab. On tab 3, raw is the full
                // genre list, so the play row is still shown there whenever the genre has playable
                // songs.
                if (songs.isNotEmpty()) {
                    // The page's own play row.
                    Row(
                        modifier = Modifier.padding(
                            start = 20.dp, end = 20.dp, top = 4.dp, bottom = 6.dp,
                        ),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // When the song now playing is in this list, the button pauses or resumes
                        // it instead of restarting the list. The button shows a playing state only
                        // when playback is running and comes from this list.
                        val engaged = songs.any { it.id == playingSongId }
                        // If no song from this list is playing, a tap starts the whole playable
                        // list in order; the false argument means no shuffle.
                        RoundPlayButton(
                            isPlaying = engaged && isPlaying,
                            onClick = {
                                if (engaged) onTogglePlay() else onPlayAll(songs, false)
                            },
                        )
                        // Shuffle always calls onPlayAll with true, even when a song from this
                        // list is already playing, so the list starts again in shuffled order.
                        RoundIconAction("Shuffle", { onPlayAll(songs, true) }) {
                            Icon(
                                imageVector = Icons.Filled.Shuffle,
                                contentDescription = null,
                            )
                        }
                    }
                }
            }
            // The pills have their own keyed item at index 1, which is where the tab-change effect
            // scrolls to. A transparent background lets the page background show through.
            item(key = "pills") {
                // Setting tab recomputes raw, songs and the empty text, and restarts the scroll
                // effect for the new tab.
                DoorPills(GENRE_TABS, tab, { tab = it }, Color.Transparent)
                Spacer(Modifier.height(6.dp))
            }
            // Tab 3 shows only playlists, and only tab 0 shows albums. Other tabs count albums as
            // ready, so a pending album load cannot keep them on the loader. Because keyPrefix
            // contains the tab, a song that appears on two tabs gets a different key on each, for
            // example genre-song-1-<id>.
            browseResults(
                songs = if (tab == 3) emptyList() else raw,
                emptyText = empty,
                isLoading = state.isBrowseLoading,
                keyPrefix = "genre-song-$tab",
                likedSongIds = state.likedSongIds,
                playingSongId = playingSongId,
                isPlaying = isPlaying,
                artworkUrlFor = artworkUrlFor,
                onPlay = onPlay,
                onToggleLike = onToggleLike,
                onOpenMenu = onOpenMenu,
                albums = if (tab == 0) state.genreAlbums else emptyList(),
                albumsReady = tab != 0 || state.genreAlbumsLoaded,
                onOpenAlbum = onOpenAlbum,
                playlists = if (tab == 3) state.genrePlaylists else emptyList(),
                playlistPreviews = state.playlistPreviews,
                onOpenPlaylist = onOpenPlaylist,
            )
            // Adds 96dp of end padding, as in BrowsePage, because this page builds its own list.
            item { Spacer(Modifier.height(96.dp)) }
        }

        // Sticky compact bar — back chevron + genre name, fading in as
        // the hero scrolls away.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(bg.copy(alpha = barAlpha))
                .padding(start = 8.dp, end = 16.dp, top = 8.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A dark disc over the hero art that dissolves as the sticky
            // bar arrives. The chevron crossfades white -> onBackground.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(Color.Black.copy(alpha = (1f - barAlpha) * 0.35f))
                    .clickable(onClick = onBack),
                contentAlignment = Alignment.Center,
            ) {
                // For example, at barAlpha 0.5 the disc behind the icon is black at 0.175 alpha,
                // and the tint is halfway between white and onBackground.
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Back",
                    modifier = Modifier.size(22.dp),
                    tint = lerp(Color.White, MaterialTheme.colorScheme.onBackground, barAlpha),
                )
            }
            // A 6dp gap between the 40dp back disc and the title.
            Spacer(Modifier.size(6.dp))
            // The title fades through graphicsLayer alpha, so it keeps its layout space while
            // hidden and the row does not shift as it appears.
            Text(
                text = genre,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onBackground,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.graphicsLayer { alpha = barAlpha },
            )
        }
    }
}

/**
 * The expanded genre hero: full-bleed artwork with a bottom scrim bleeding
 * into the page background, the “GENRE” kicker, and the genre in display
 * type. Falls back to a gradient when art is missing.
 */
@Composable
private fun GenreHero(
    genre: String,
    artUrl: String?,
    trackCount: Int,
    loading: Boolean,
) {
    // Taking the page background as the scrim's final colour makes the hero's lower edge blend
    // into the list below it.
    val bg = MaterialTheme.colorScheme.background
    // The hero is a fixed 300dp tall. Content is aligned bottom-start, so the text stays near the
    // scrim's opaque end.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(300.dp),
        contentAlignment = Alignment.BottomStart,
    ) {
        // Coil loads the image asynchronously and crops it to fill the box. Nothing is drawn under
        // it until it arrives.
        if (artUrl != null) {
            AsyncImage(
                model = artUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            // The fallback is used only when artUrl is null, not when a URL fails to load.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.linearGradient(
                            listOf(Color(0xFFC4241C), Color(0xFF5E0404), Color(0xFF1A0A0A)),
                        ),
                    ),
            )
        }
        // Top protection so the transparent chrome reads; bottom melts
        // seamlessly into the page background.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0f to Color.Black.copy(alpha = 0.10f),
                        0.50f to bg.copy(alpha = 0.40f),
                        0.88f to bg.copy(alpha = 0.95f),
                        1f to bg,
                    ),
                ),
        )
        // The 14dp bottom padding keeps the text above the list item that comes next.
        Column(modifier = Modifier.padding(start = 20.dp, end = 20.dp, bottom = 14.dp)) {
            // A small spaced-out label above the genre name.
            Text(
                text = "GENRE",
                color = Color.White.copy(alpha = 0.85f),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.4.sp,
            )
            // The display size is chosen by name length, which works with the two-line limit to
            // keep long names inside the hero.
            Text(
                text = genre,
                color = Color.White,
                fontSize = when {
                    // For example, "Rock" (4 characters) gets 58sp, "Electronic" (10 characters)
                    // gets 46sp, and a 15-character name gets 36sp.
                    genre.length <= 7 -> 58.sp
                    genre.length <= 12 -> 46.sp
                    else -> 36.sp
                },
                lineHeight = when {
                    // Line height follows the font size, except for the smallest tier, which gets
                    // 38sp so that a two-line name has slightly more room between its lines.
                    genre.length <= 7 -> 58.sp
                    genre.length <= 12 -> 46.sp
                    else -> 38.sp
                },
                fontWeight = FontWeight.Black,
                fontFamily = rememberDisplayFamily(),
                letterSpacing = (-1.5).sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = 4.dp),
            )
            // The count is hidden while loading, so "Nothing here yet" does not flash before the
            // songs arrive.
            if (!loading) {
                Text(
                    text = when {
                        // Zero and one have their own wording; any other count uses the plural
                        // form.
                        trackCount == 0 -> "Nothing here yet"
                        trackCount == 1 -> "1 track on Torrador"
                        else -> "$trackCount tracks on Torrador"
                    },
                    color = Color.White.copy(alpha = 0.82f),
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(top = 6.dp),
                )
            }
        }
    }
}

/**
 * Shows a tag's songs inside the shared shell, with the tag as the title and no tabs, fed only
 * from the state's tagSongs list.
 */
@Composable
fun TagPageScreen(
    state: BrowseUiState,
    tag: String,
    playingSongId: String?,
    isPlaying: Boolean,
    artworkUrlFor: (String?) -> String?,
    onPlay: (SongWithArtist) -> Unit,
    onToggleLike: (String) -> Unit,
    onOpenMenu: (SongWithArtist) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // No tabs are passed, so there is no strip, and the shell's scroll-to-top effect only runs
    // once.
    BrowsePage(title = tag, onBack = onBack, modifier = modifier) {
        // Albums and playlists are left at their defaults, empty and ready, so the loader depends
        // only on isBrowseLoading and on tagSongs being empty.
        browseResults(
            songs = state.tagSongs,
            emptyText = "Nothing carries this tag yet.",
            isLoading = state.isBrowseLoading,
            keyPrefix = "tag-song",
            likedSongIds = state.likedSongIds,
            playingSongId = playingSongId,
            isPlaying = isPlaying,
            artworkUrlFor = artworkUrlFor,
            onPlay = onPlay,
            onToggleLike = onToggleLike,
            onOpenMenu = onOpenMenu,
        )
    }
}

/**
 * Browse landing: a full-width Top 100 door, then a 2-column grid of door
 * tiles — New releases first, then every genre. Tapping opens the matching
 * full page.
 */
@Composable
fun GenreGridScreen(
    state: BrowseUiState,
    genreArtUrlFor: (String?) -> String?,
    onOpenGenre: (String) -> Unit,
    onOpenTopCharts: () -> Unit,
    onOpenNewReleases: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // No tabs are passed, so the grid page has no strip, just like the tag page.
    BrowsePage(title = "Genres", onBack = onBack, modifier = modifier) {
        // The chart door is a full-width 108dp tile on its own row above the grid.
        item(key = "door-chart") {
            // Its gradient runs from dark to bright red, with "100" as the faint large word.
            DoorTile(
                title = "Top 100",
                sub = "This week",
                big = "100",
                colors = listOf(Color(0xFF5E0404), Color(0xFFC4241C)),
                onClick = onOpenTopCharts,
                modifier = Modifier
                    .padding(horizontal = BrowseMargin, vertical = 5.dp)
                    .fillMaxWidth()
                    .height(108.dp),
            )
        }
        // The sentinel goes first, so New releases always takes the top-left cell, followed by the
        // genres in Genres.ALL order.
        val tiles: List<String> = buildList {
            add(NEW_DOOR)
            addAll(Genres.ALL)
        }
        // Each row's key is built from its first tile name, so the keys stay unique only while
        // those names are unique. LazyColumn rejects duplicate keys.
        items(tiles.chunked(2), key = { row -> "genre-row-${row.first()}" }) { row ->
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = BrowseMargin, vertical = 5.dp),
            ) {
                // Width-derived height so tiles stay square on any phone.
                val tile = (maxWidth - 10.dp) / 2
                // Inside the padded box, maxWidth already excludes the side margins. On a
                // 360dp-wide screen, 328dp is left, so each square tile is (328 - 10) / 2 = 159dp.
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Each tile looks up its backdrop by name. The sentinel name has no genreArt
                    // lookup of its own in practice, because it is handled as a door below.
                    row.forEach { name ->
                        val backdrop = state.genreArt[name]?.imagePath
                        // The sentinel name is matched first; every other name becomes a genre
                        // tile.
                        when (name) {
                            // The New releases door gets the same weight and height as a genre
                            // tile, so it lines up with the grid.
                            NEW_DOOR -> DoorTile(
                                title = "New releases",
                                sub = "Fresh songs",
                                big = "NEW",
                                colors = listOf(Color(0xFFAE2992), Color(0xFF3608E9)),
                                onClick = onOpenNewReleases,
                                modifier = Modifier.height(tile).weight(1f),
                            )
                            else -> GenreTile(
                                genre = name,
                                imageUrl = genreArtUrlFor(backdrop),
                                onClick = { onOpenGenre(name) },
                                modifier = Modifier.height(tile).weight(1f),
                            )
                        }
                    }
                    // With an odd number of tiles, the last row has one item, and the spacer takes
                    // the other half so that tile stays square. For example, the sentinel plus 8
                    // genres gives 9 tiles, so the fifth row is half filled.
                    if (row.size == 1) Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * A promotion-first door tile: gradient backdrop, a huge low-contrast
 * ghost word in the corner, and a bold label.
 */
@Composable
private fun DoorTile(
    title: String,
    sub: String,
    big: String,
    colors: List<Color>,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The same interaction source feeds both clickable and pressScale, so a press scales the tile.
    // Indication is null, so there is no ripple.
    val interaction = rememberPressInteractionSource()
    // The clip comes before the background, so the gradient has rounded corners. The press scale
    // is applied last, so it scales everything drawn above it.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(Brush.linearGradient(colors))
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .pressScale(interaction),
        contentAlignment = Alignment.TopStart,
    ) {
        // The ghost word is drawn first, behind the labels, at 18% white in the top-right corner.
        // Because it is limited to one line, a long word is cut rather than wrapped.
        Text(
            text = big,
            color = Color.White.copy(alpha = 0.18f),
            fontSize = 60.sp,
            fontWeight = FontWeight.Black,
            fontFamily = rememberDisplayFamily(),
            letterSpacing = (-3).sp,
            maxLines = 1,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(end = 10.dp),
        )
        // The title and subtitle sit at the bottom-left, across from the ghost word.
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(12.dp),
        ) {
            // The title is limited to one line; on a narrow tile a long label is cut rather than
            // wrapped.
            Text(
                text = title,
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.Black,
                fontFamily = rememberDisplayFamily(),
                letterSpacing = (-0.3).sp,
                maxLines = 1,
            )
            // The subtitle uses a fixed pale tint instead of a theme colour, so it reads on the
            // dark gradient whatever the theme.
            Text(
                text = sub,
                color = Color(0xFFF0DEDE),
                style = MaterialTheme.typography.labelSmall,
                maxLines = 1,
            )
        }
    }
}

/** A row of pills, one per label; the [selected] one is filled. */
@Composable
private fun DoorPills(labels: List<String>, selected: Int, onSelect: (Int) -> Unit, background: Color) {
    // The passed background fills the whole row, behind the pills and in the gaps between them.
    Row(
        modifier = Modifier.fillMaxWidth().background(background).padding(horizontal = BrowseMargin, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // A pill is filled when its index equals selected. If selected is out of range, every pill
        // is drawn unfilled.
        labels.forEachIndexed { index, label ->
            val isSelected = index == selected
            // Clip, then background, then clickable, gives rounded, tinted pills whose ripple
            // stays inside the shape. The padding comes last, so the whole pill, padding included,
            // responds to taps.
            Text(
                text = label,
                color = if (isSelected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.labelLarge,
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant)
                    .clickable { onSelect(index) }
                    .padding(horizontal = 14.dp, vertical = 7.dp),
            )
        }
    }
}

/** A genre tile: its art (or a gradient without one) under the genre's name. */
@Composable
private fun GenreTile(genre: String, imageUrl: String?, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The gradient is always drawn under the image, so it shows while the image loads, when it
    // fails, or when there is no URL.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(Brush.linearGradient(listOf(Color(0xFF2B2B2B), Color(0xFF5E0404))))
            .clickable(onClick = onClick),
    ) {
        // No image is requested when the URL is null; only the gradient and the name are shown.
        if (imageUrl != null) {
            AsyncImage(imageUrl, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
        }
        // The name sits at the bottom-left on one line. Unlike the door tiles, it uses the default
        // font family.
        Text(
            text = genre,
            color = Color.White,
            fontSize = 17.sp,
            fontWeight = FontWeight.Black,
            maxLines = 1,
            modifier = Modifier.align(Alignment.BottomStart).padding(12.dp),
        )
    }
}

/**
 * The body of a browse page: the songs (or [emptyText] once nothing came), then the albums once
 * they are loaded ([albumsReady]), then the playlists.
 */
private fun LazyListScope.browseResults(
    songs: List<SongWithArtist>,
    emptyText: String,
    isLoading: Boolean,
    keyPrefix: String,
    likedSongIds: Set<String>,
    playingSongId: String?,
    isPlaying: Boolean,
    artworkUrlFor: (String?) -> String?,
    onPlay: (SongWithArtist) -> Unit,
    onToggleLike: (String) -> Unit,
    onOpenMenu: (SongWithArtist) -> Unit,
    albums: List<Album> = emptyList(),
    albumsReady: Boolean = true,
    onOpenAlbum: (Album) -> Unit = {},
    playlists: List<Playlist> = emptyList(),
    playlistPreviews: Map<String, PlaylistPreview> = emptyMap(),
    onOpenPlaylist: (Playlist) -> Unit = {},
) {
    // A single item stands in for the whole body only when all three lists are empty. It shows the
    // loader while loading or while albums are not ready, and otherwise the empty text. For
    // example, the genre All tab with no songs and albums not yet loaded shows the loader.
    if (songs.isEmpty() && albums.isEmpty() && playlists.isEmpty()) {
        item(key = "$keyPrefix-empty") {
            if (isLoading || !albumsReady) {
                AppLoader(Modifier.padding(32.dp))
            } else {
                Text(
                    emptyText,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(horizontal = BrowseMargin, vertical = 24.dp),
                )
            }
        }
        // Returning early means that on an empty page the song, album and playlist sections add no
        // items.
        return
    }
    // Keys combine the prefix with the song id. A song that appears twice in the same list would
    // repeat a key, which LazyColumn rejects.
    items(songs, key = { "$keyPrefix-${it.id}" }) { song ->
        SongListItem(
            song = song,
            artworkUrlFor = { artworkUrlFor(it).orEmpty() },
            isCurrent = song.id == playingSongId,
            isPlaying = song.id == playingSongId && isPlaying,
            isLiked = song.id in likedSongIds,
            onPlay = { onPlay(song) },
            onToggleLike = { onToggleLike(song.id) },
            onOpenMenu = { onOpenMenu(song) },
        )
    }
    // Albums wait for albumsReady, so partial albums are never shown under the songs. The header
    // is emitted only when at least one album will follow.
    if (albumsReady && albums.isNotEmpty()) {
        item(key = "$keyPrefix-albums") {
            Text(
                "Albums",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = BrowseMargin, top = 16.dp, bottom = 6.dp),
            )
        }
        // Album rows are keyed with their own infix, so an album id that matches a song id does
        // not clash with it.
        items(albums, key = { "$keyPrefix-album-${it.id}" }) { album ->
            Row(
                Modifier.fillMaxWidth().clickable { onOpenAlbum(album) }.padding(horizontal = BrowseMargin, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The cover URL comes from the same resolver as song artwork, at 52dp.
                Artwork(artworkUrlFor(album.coverPath), 52.dp)
                Column(Modifier.padding(start = 12.dp)) {
                    Text(album.title, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // A missing artist shows as an empty line, so each album row keeps the same
                    // height.
                    Text(
                        album.artist?.artistName.orEmpty(),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
    // Playlist rows come last. They are emitted even when the list is empty, which adds no items.
    items(playlists, key = { "$keyPrefix-playlist-${it.id}" }) { playlist ->
        val preview = playlistPreviews[playlist.id]
        Box(Modifier.padding(horizontal = BrowseMargin, vertical = 6.dp)) {
            // saves is always 0 here. The preview's covers are used when they are non-empty;
            // otherwise the playlist's own cover is used as a one-item list, or no covers if that
            // is null. A playlist without a preview shows 0 songs.
            PublicPlaylistCard(
                playlist = playlist,
                saves = 0L,
                coverUrlFor = { artworkUrlFor(it).orEmpty() },
                onOpen = { onOpenPlaylist(playlist) },
                songCount = preview?.songCount ?: 0,
                covers = preview?.covers?.takeIf { it.isNotEmpty() } ?: listOfNotNull(playlist.displayCoverPath),
            )
        }
    }
}
