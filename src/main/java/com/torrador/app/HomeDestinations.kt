/*
 * Picks and wires the browse and Home pages. BrowseDestination reads one BrowseUiState snapshot,
 * matches the Destination to a page composable and turns each tap into calls on BrowseViewModel,
 * PlayerViewModel, NavigationViewModel, SongMenuViewModel or CreditsViewModel. Every queue started
 * in this file goes through playBrowseSongs, which builds PlayableTrack items with artwork URLs
 * from BrowseViewModel and clamps the start index before calling playAll. playFromHomeShelf and
 * shuffleHomeSongs are Home entry points that only pick the queue (one shelf, a single song, or
 * allSongsForShuffle) and then pass it on. The lambdas here are rebuilt on each call, so they
 * always act on the state passed into that call.
 */
package com.torrador.app

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.torrador.app.browse.BrowseUiState
import com.torrador.app.browse.BrowseViewModel
import com.torrador.app.playback.PlayableTrack
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.song.CreditsViewModel
import com.torrador.app.song.SongMenuViewModel
import com.torrador.app.song.SongWithArtist
import com.torrador.app.ui.home.GeneratedPlaylistScreen
import com.torrador.app.ui.home.NewReleasesScreen
import com.torrador.app.ui.home.TopChartsScreen
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.ui.search.ExploreDoorScreen
import com.torrador.app.ui.search.GenreGridScreen
import com.torrador.app.ui.search.GenrePageScreen
import com.torrador.app.ui.search.SearchResultsScreen
import com.torrador.app.ui.search.TagPageScreen

// Chooses the page for the current browse destination and wires its callbacks.
@Composable
internal fun BrowseDestination(
    destination: Destination,
    state: BrowseUiState,
    playingSongId: String?,
    isPlaying: Boolean,
    browseViewModel: BrowseViewModel,
    playerViewModel: PlayerViewModel,
    navigation: NavigationViewModel,
) {
    // Built once per call and shared by every page that plays a single song: the song plays
    // alone, as from search.
    val onSongPlay: (SongWithArtist) -> Unit = { song -> playBrowseSongs(playerViewModel, listOf(song), browseViewModel) }
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so every page in
    // this when opens the same SongMenuViewModel, and it survives recomposition.
    val songMenuViewModel: SongMenuViewModel = viewModel()
    // Only the TopCharts and SearchResults pages get an open-credits action; the other pages never
    // touch this instance.
    val creditsViewModel: CreditsViewModel = viewModel()
    // The liked flag is worked out at tap time from the likedSongIds of the state passed in. A
    // song whose id is in that set opens the menu as liked, and any other song opens as not liked.
    val onSongMenu: (SongWithArtist) -> Unit = { song -> songMenuViewModel.open(song, song.id in state.likedSongIds) }
    // A null path gives a null URL and artworkUrl is not called. SearchResults, TagPage and
    // GenrePage take this nullable form, while the other pages get browseViewModel::artworkUrl
    // directly.
    val optionalUrl: (String?) -> String? = { path -> path?.let(browseViewModel::artworkUrl) }
    // The back or close action of each page pops the navigation stack through this one lambda.
    val onNavigateBack: () -> Unit = { navigation.back() }
    // Only the destinations listed here draw a page; any other destination shows nothing.
    when (destination) {
        // This page gets no liked ids and no menu. Tapping a release plays only that song through
        // onSongPlay, not the list of releases.
        Destination.NewReleases ->
            NewReleasesScreen(
                items = state.newReleases,
                isLoaded = state.newReleasesLoaded,
                playingSongId = playingSongId,
                isPlaying = isPlaying,
                artworkUrlFor = browseViewModel::artworkUrl,
                onPlay = onSongPlay,
                onOpenAlbum = navigation::openAlbum,
                onBack = onNavigateBack,
                modifier = Modifier.fillMaxSize(),
            )
        Destination.TopCharts -> {
            // The chart is read once, so row taps, play-all and shuffle all index into the same
            // list. If the tapped id is not found, indexOfFirst gives -1, and playBrowseSongs
            // clamps that to 0, so the chart plays from the top.
            val chart = state.weeklyChart
            // None of the chart actions passes a source, so the queues started here have no source
            // label, unlike the made-for-you and genre queues.
            TopChartsScreen(
                songs = chart,
                previousRanks = state.weeklyPreviousRanks,
                weeklyPlays = state.weeklyPlayCounts,
                playingSongId = playingSongId,
                isPlaying = isPlaying,
                likedSongIds = state.likedSongIds,
                artworkUrlFor = browseViewModel::artworkUrl,
                // A row plays the chart from that song on.
                onPlay = { song -> playBrowseSongs(playerViewModel, chart, browseViewModel, chart.indexOfFirst { it.id == song.id }) },
                onPlayAll = { playBrowseSongs(playerViewModel, chart, browseViewModel) },
                onShuffle = { playBrowseSongs(playerViewModel, chart, browseViewModel, shuffle = true) },
                onTogglePlayback = playerViewModel::togglePlayPause,
                onToggleLike = browseViewModel::toggleLike,
                onOpenMenu = onSongMenu,
                onOpenCredits = creditsViewModel::open,
                onBack = onNavigateBack,
                modifier = Modifier.fillMaxSize(),
            )
        }
        is Destination.MadeForYou -> {
            // The playlist is looked up by id in the loaded madeForYou list. While the list is not
            // loaded, or if the id is not in it, playlist is null and the screen receives null.
            val playlist = state.madeForYou.firstOrNull { it.id == destination.playlistId }
            // With no playlist this list is empty. Each play action below then passes playAll an
            // empty list with start index 0, because (0 - 1).coerceAtLeast(0) makes the clamp
            // range 0..0.
            val songs = playlist?.songs.orEmpty()
            // The playlist title is the source label for all three play actions. It is null when
            // the playlist is missing. onToggleLike is wrapped because toggleLike takes the song
            // id here.
            GeneratedPlaylistScreen(
                playlist = playlist,
                playingSongId = playingSongId,
                isPlaying = isPlaying,
                likedSongIds = state.likedSongIds,
                artworkUrlFor = browseViewModel::artworkUrl,
                onPlay = { playBrowseSongs(playerViewModel, songs, browseViewModel, source = playlist?.title) },
                onShuffle = { playBrowseSongs(playerViewModel, songs, browseViewModel, source = playlist?.title, shuffle = true) },
                onTogglePlayback = playerViewModel::togglePlayPause,
                onPlaySong = { song ->
                    playBrowseSongs(playerViewModel, songs, browseViewModel, songs.indexOfFirst { it.id == song.id }, playlist?.title)
                },
                onToggleLike = { song -> browseViewModel.toggleLike(song.id) },
                onOpenMenu = onSongMenu,
                onBack = onNavigateBack,
                modifier = Modifier.fillMaxSize(),
            )
        }
        is Destination.SearchResults ->
            SearchResultsScreen(
                state = state,
                playingSongId = playingSongId,
                isPlaying = isPlaying,
                artworkUrlFor = optionalUrl,
                artistImageUrlFor = { path -> path?.let(browseViewModel::artistImageUrl) },
                onQueryChange = browseViewModel::onQueryChange,
                onPlay = { song ->
                    browseViewModel.rememberOpenedSong(song)
                    onSongPlay(song)
                },
                onToggleLike = browseViewModel::toggleLike,
                onOpenArtist = { artistId ->
                    state.artists.firstOrNull { it.id == artistId }?.let(browseViewModel::rememberOpenedArtist)
                    navigation.openArtist(artistId)
                },
                onOpenAlbum = { album -> navigation.openAlbum(album.id) },
                onOpenMenu = onSongMenu,
                onOpenCredits = creditsViewModel::open,
                onOpenPlaylist = { playlist -> navigation.push(Destination.PlaylistPage(playlist.id)) },
                onToggleFollowArtist = browseViewModel::toggleFollowSuggested,
                onBack = onNavigateBack,
                modifier = Modifier.fillMaxSize(),
            )
        is Destination.ExploreDoor ->
            ExploreDoorScreen(
                state = state,
                selectedFilter = destination.filter,
                playingSongId = playingSongId,
                isPlaying = isPlaying,
                viewerId = browseViewModel.viewerId(),
                artworkUrl = browseViewModel::artworkUrl,
                artistImageUrl = browseViewModel::artistImageUrl,
                onSongPlay = onSongPlay,
                onPlaySource = { songs, songId, shuffled ->
                    playBrowseSongs(playerViewModel, songs, browseViewModel, songs.indexOfFirst { it.id == songId }, shuffle = shuffled)
                },
                onTogglePlayPause = playerViewModel::togglePlayPause,
                onToggleLike = browseViewModel::toggleLike,
                onArtistOpen = navigation::openArtist,
                onAlbumOpen = { album -> navigation.openAlbum(album.id) },
                onSongMenu = onSongMenu,
                onPlaylistOpen = { playlist -> navigation.push(Destination.PlaylistPage(playlist.id)) },
                onFollowArtist = browseViewModel::toggleFollowSuggested,
                onClose = onNavigateBack,
                modifier = Modifier.fillMaxSize(),
            )
        is Destination.TagPage ->
            TagPageScreen(
                state = state,
                tag = destination.tag,
                playingSongId = playingSongId,
                isPlaying = isPlaying,
                artworkUrlFor = optionalUrl,
                onPlay = onSongPlay,
                onToggleLike = browseViewModel::toggleLike,
                onOpenMenu = onSongMenu,
                onBack = onNavigateBack,
                modifier = Modifier.fillMaxSize(),
            )
        is Destination.GenreGrid ->
            GenreGridScreen(
                state = state,
                genreArtUrlFor = { path -> path?.let(browseViewModel::genreArtUrl) },
                onOpenGenre = { genre ->
                    // The genre loads before its page is pushed.
                    browseViewModel.onGenreSelected(genre)
                    navigation.push(Destination.GenrePage(genre))
                },
                onOpenTopCharts = { navigation.push(Destination.TopCharts) },
                onOpenNewReleases = { navigation.push(Destination.NewReleases) },
                onBack = onNavigateBack,
                modifier = Modifier.fillMaxSize(),
            )
        is Destination.GenrePage ->
            GenrePageScreen(
                state = state,
                genre = destination.genre,
                playingSongId = playingSongId,
                isPlaying = isPlaying,
                artworkUrlFor = optionalUrl,
                genreArtUrlFor = { path -> path?.let(browseViewModel::genreArtUrl) },
                onPlay = onSongPlay,
                onPlayAll = { songs, shuffled -> playBrowseSongs(playerViewModel, songs, browseViewModel, source = destination.genre, shuffle = shuffled) },
                onTogglePlay = playerViewModel::togglePlayPause,
                onToggleLike = browseViewModel::toggleLike,
                onOpenMenu = onSongMenu,
                onOpenAlbum = { album -> navigation.openAlbum(album.id) },
                onOpenPlaylist = { playlist -> navigation.push(Destination.PlaylistPage(playlist.id)) },
                onBack = onNavigateBack,
                modifier = Modifier.fillMaxSize(),
            )
        else -> {}
    }
}

/** Playing a song from Home shelves — queues just that shelf's songs. */
internal fun playFromHomeShelf(
    playerModel: PlayerViewModel,
    browseModel: BrowseViewModel,
    browseState: BrowseUiState,
    song: SongWithArtist,
) {
    // Shelves are searched in the order listed, so a song on several shelves plays within the
    // earliest one (recent songs before the weekly chart, and so on). A song on no shelf gets a
    // one-song queue, so the index below always finds it, never -1.
    val shelves = listOf(
        browseState.recentSongs,
        browseState.weeklyChart,
        browseState.followingSongs,
        browseState.popularSongs,
        browseState.feedSongs,
    )
    // Example: a song that is not in recentSongs, sits at position 3 of weeklyChart and also
    // appears in feedSongs gets the weekly chart as its queue.
    val queue = shelves.firstOrNull { shelf -> shelf.any { it.id == song.id } } ?: listOf(song)
    // In that example the start index is 3. No source label and no shuffle value are passed, so
    // shelf plays carry no source label.
    playBrowseSongs(playerModel, queue, browseModel, startIndex = queue.indexOfFirst { it.id == song.id })
}

/** The Shuffle-all card — queues every song from allSongsForShuffle under the "Shuffle" label. */
internal fun shuffleHomeSongs(browseModel: BrowseViewModel, playerModel: PlayerViewModel) {
    // allSongsForShuffle is called once, and the same list is used both for the empty check and as
    // the queue.
    val songs = browseModel.allSongsForShuffle()
    // An empty list starts nothing, so the player never gets an empty queue.
    if (songs.isNotEmpty()) playBrowseSongs(playerModel, songs, browseModel, source = "Shuffle", shuffle = true)
}

/** Starts [songs] from [startIndex] (clamped) in the player, each with its credit line and artwork. */
internal fun playBrowseSongs(
    player: PlayerViewModel,
    songs: List<SongWithArtist>,
    browseModel: BrowseViewModel,
    startIndex: Int = 0,
    source: String? = null,
    shuffle: Boolean? = null,
) {
    // The start index is clamped to the last valid position. Example: with 5 songs, 7 becomes 4
    // and -1 becomes 0. With no songs the upper bound is (-1).coerceAtLeast(0) = 0, so the index
    // is 0. Songs without an artworkPath get a null artwork URL, and the song order is kept as
    // given.
    player.playAll(
        songs.map { song -> PlayableTrack(song.toSong(), song.creditLine, song.artworkPath?.let(browseModel::artworkUrl)) },
        startIndex.coerceIn(0, (songs.size - 1).coerceAtLeast(0)),
        source = source,
        shuffle = shuffle,
    )
}
