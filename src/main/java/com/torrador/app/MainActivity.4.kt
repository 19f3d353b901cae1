/*
 * These private top-level functions are the handlers that the main screen wires to its UI
 * callbacks. Each takes only the view models it needs and turns a tap into a navigation push, a
 * playback queue, a song-menu open or a refresh. When a handler needs current data, it reads a
 * Compose State's value at call time, so it sees the latest UI state. Playback goes through the
 * shared playQueue and playSong helpers, with a view model's artworkUrl passed as the artwork
 * resolver. Order matters in a few handlers: sign-out clears local stores before resetting
 * navigation, messages sync before their page opens, and explore sets its filter before pushing.
 */
package com.torrador.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.State
import com.torrador.app.album.Album
import com.torrador.app.artist.ArtistPageViewModel
import com.torrador.app.artist.ArtistViewModel
import com.torrador.app.auth.AccountSwitcherViewModel
import com.torrador.app.browse.BrowseViewModel
import com.torrador.app.browse.GeneratedPlaylist
import com.torrador.app.browse.RecentSearchEntry
import com.torrador.app.browse.RecentSearchKind
import com.torrador.app.browse.SearchFilter
import com.torrador.app.feed.FeedViewModel
import com.torrador.app.library.LibraryViewModel
import com.torrador.app.messaging.MessagesViewModel
import com.torrador.app.notifications.NotificationsViewModel
import com.torrador.app.playback.PlayCountStore
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.playlist.Playlist
import com.torrador.app.social.LikeStore
import com.torrador.app.song.SongMenuViewModel
import com.torrador.app.song.SongWithArtist
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.ui.navigation.MainTab
import com.torrador.app.ui.navigation.NavigationViewModel

/** Playing a song from Home shelves — queues just that shelf's songs. */
private fun queueSongFromShelves(
    playerModel: PlayerViewModel,
    browseModel: BrowseViewModel,
    browseState: State<BrowseUiState>,
    song: SongWithArtist,
) {
    // Find the shelf this song came from; fall back to just itself.
    val shelves = listOf(
        browseState.value.recentSongs,
        browseState.value.weeklyChart,
        browseState.value.followingSongs,
        browseState.value.popularSongs,
        browseState.value.feedSongs,
    )
    // Shelves are searched in the order listed and the first one holding the song wins, so a song
    // in both recentSongs and weeklyChart queues the recentSongs shelf. The single-song fallback
    // keeps a song found on no shelf playable.
    val queue = shelves.firstOrNull { shelf -> shelf.any { it.id == song.id } } ?: listOf(song)
    // The queue always contains the song, so the index is never missing: the fourth song of
    // weeklyChart starts at index 3, and the fallback queue starts at 0.
    playQueue(playerModel, queue, browseModel::artworkUrl, startIndex = queue.indexOfFirst { it.id == song.id })
}

/** Opens the per-song menu sheet. */
private fun openSongMenu(songMenuVm: SongMenuViewModel, browseState: State<BrowseUiState>, song: SongWithArtist) {
    // The liked flag comes from the browse state's likedSongIds at tap time, so the sheet opens
    // showing the current like status.
    songMenuVm.open(song, song.id in browseState.value.likedSongIds)
}

/** Opens the song menu with the playlist picker shown. */
private fun openSongMenuWithPicker(songMenuVm: SongMenuViewModel, browseState: State<BrowseUiState>, song: SongWithArtist) {
    songMenuVm.open(song, song.id in browseState.value.likedSongIds)
    // This runs after open, so the picker is requested on the sheet that open has just set up for
    // this song.
    songMenuVm.showPlaylistPicker()
}

/**
 * Pushes the Feed destination onto the navigation stack.
 */
private fun pushFeed(navigationModel: NavigationViewModel) {
    navigationModel.push(Destination.Feed)
}

/** The Shuffle-all card — queues every song from allSongsForShuffle under the
 *  "Shuffle" label. */
private fun shuffleAllSongs(
    browseModel: BrowseViewModel,
    playerModel: PlayerViewModel,
) {
    // An empty list skips playback entirely, so the player keeps whatever it was doing.
    val songs = browseModel.allSongsForShuffle()
    if (songs.isNotEmpty()) {
        // No startIndex is passed, so playQueue's default applies. The queue is labelled "Shuffle"
        // and set to loop.
        playQueue(
            playerModel, songs,
            browseModel::artworkUrl,
            queueLabel = "Shuffle",
            isLoop = true,
        )
    }
}

/**
 * Generated playlists open by id through the MadeForYou destination, not through PlaylistPage.
 */
private fun openMadeForYou(
    navigationModel: NavigationViewModel,
    playlist: GeneratedPlaylist,
) {
    navigationModel.push(Destination.MadeForYou(playlist.id))
}

private fun openPlaylistPage(
    navigationModel: NavigationViewModel,
    playlist: Playlist,
) {
    navigationModel.push(Destination.PlaylistPage(playlist.id))
}

/** A suggested-artist card: remembers the opened artist, then opens its page. */
private fun openSuggestedArtist(
    browseModel: BrowseViewModel,
    navigationModel: NavigationViewModel,
    browseState: State<BrowseUiState>,
    artistId: String,
) {
    // The artist is remembered only if its id is found among the suggested artists. The page still
    // opens by id either way.
    browseState.value.suggestedArtists.artists
        .firstOrNull { it.id == artistId }
        ?.let(browseModel::rememberOpenedArtist)
    navigationModel.openArtist(artistId)
}

private fun openTopCharts(navigationModel: NavigationViewModel) {
    navigationModel.push(Destination.TopCharts)
}

private fun openNewReleases(navigationModel: NavigationViewModel) {
    navigationModel.push(Destination.NewReleases)
}

private fun openManageMusic(navigationModel: NavigationViewModel) {
    navigationModel.push(Destination.ManageMusic)
}

private fun openListeningHistory(navigationModel: NavigationViewModel) {
    navigationModel.push(Destination.ListeningHistory)
}

/**
 * Switches the main tab to the profile instead of pushing a destination.
 */
private fun selectProfileTab(navigationModel: NavigationViewModel) {
    navigationModel.selectTab(MainTab.PROFILE)
}

private fun openEditProfile(navigationModel: NavigationViewModel) {
    navigationModel.push(Destination.EditProfile)
}

private fun openBackgrounds(navigationModel: NavigationViewModel) {
    navigationModel.push(Destination.Backgrounds)
}

private fun openSettings(navigationModel: NavigationViewModel) {
    navigationModel.push(Destination.Settings)
}

private fun openSwitchAccount(navigationModel: NavigationViewModel) {
    navigationModel.push(Destination.SwitchAccount)
}

private fun openHelp(navigationModel: NavigationViewModel) {
    navigationModel.push(Destination.Help)
}

private fun openWhatsNew(navigationModel: NavigationViewModel) {
    navigationModel.push(Destination.WhatsNew)
}

/** Opens a URL in the device's browser; failures are ignored. */
private fun openUrl(scope: AnimatedContentScope<*>, context: Context, url: String) {
    // runCatching swallows any exception from startActivity, for example when no installed app can
    // handle the view intent, so a tap has no visible effect instead of crashing.
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}

/**
 * Signs out of the current account: forgets it in the account switcher, clears
 * likes and play counts, stops playback, resets navigation, then calls onSignedOut.
 */
private fun signOutAndReset(
    accountSwitcherVm: AccountSwitcherViewModel,
    playerModel: PlayerViewModel,
    navigationModel: NavigationViewModel,
    onSignedOut: () -> Unit,
) {
    // The current account is forgotten first, then the like and play-count stores are cleared,
    // playback is stopped and navigation is reset. onSignedOut runs last, so the caller acts only
    // after all local state is cleared.
    accountSwitcherVm.forgetCurrent()
    LikeStore.clear()
    PlayCountStore.clear()
    playerModel.stopAndForget()
    navigationModel.reset()
    onSignedOut()
}

/**
 * "Refresh data": re-fetches the Home shelves, notifications, and the feed.
 */
private fun refreshHome(
    browseModel: BrowseViewModel,
    notificationsModel: NotificationsViewModel,
    feedModel: FeedViewModel,
) {
    // The three refreshes are started one after another without waiting on each other, so the Home
    // data, the notifications and the feed may finish in any order.
    browseModel.refresh()
    notificationsModel.refresh()
    feedModel.refresh()
}

/**
 * Opens the Messages page, first syncing the inbox quietly.
 */
private fun openMessages(
    messagesModel: MessagesViewModel,
    navigationModel: NavigationViewModel,
) {
    // The inbox sync is started before the page is pushed, so the Messages page opens on a sync
    // already in progress.
    messagesModel.syncQuietly()
    navigationModel.push(Destination.Messages)
}

/** The Explore door: sets the explore filter, then opens the page on the tapped facet. */
private fun openExplore(
    browseModel: BrowseViewModel,
    navigationModel: NavigationViewModel,
    filter: SearchFilter,
) {
    // The browse model gets the tapped facet before the page is pushed, and the same filter also
    // travels in the destination.
    browseModel.onExploreFilterChange(filter)
    navigationModel.push(Destination.ExploreDoor(filter))
}

private fun openGenreGrid(navigationModel: NavigationViewModel) {
    navigationModel.push(Destination.GenreGrid)
}

private fun playSearchSong(
    browseModel: BrowseViewModel,
    playerModel: PlayerViewModel,
    song: SongWithArtist,
) {
    // The song is remembered before playback starts.
    browseModel.rememberOpenedSong(song)
    // Plays this one song on its own, not as part of a search-results queue. Artwork is null when
    // the song has no artworkPath.
    playerModel.play(
        song = song.toSong(),
        subtitle = song.creditLine,
        artworkUrl = song.artworkPath?.let(browseModel::artworkUrl),
    )
}

private fun openArtistFromArtists(
    browseModel: BrowseViewModel,
    navigationModel: NavigationViewModel,
    browseState: State<BrowseUiState>,
    artistId: String,
) {
    // Looks the artist up in the browse state's artists list, unlike openSuggestedArtist, which
    // searches the suggested shelf. A miss still navigates.
    browseState.value.artists
        .firstOrNull { it.id == artistId }
        ?.let(browseModel::rememberOpenedArtist)
    navigationModel.openArtist(artistId)
}

private fun openAlbumPage(
    navigationModel: NavigationViewModel,
    album: Album,
) {
    navigationModel.openAlbum(album.id)
}

private fun openSongMenuFromList(
    songMenuVm: SongMenuViewModel,
    browseState: State<BrowseUiState>,
    song: SongWithArtist,
) {
    songMenuVm.open(song, song.id in browseState.value.likedSongIds)
}

/** Replays an earlier search — artist entries open the artist page, the rest
 *  re-run the query. */
private fun openRecentSearch(
    navigationModel: NavigationViewModel,
    browseModel: BrowseViewModel,
    entry: RecentSearchEntry,
) {
    // Both conditions must hold: an ARTIST entry whose targetId is null falls through and re-runs
    // its query text like any other kind.
    if (entry.kind == RecentSearchKind.ARTIST && entry.targetId != null) {
        navigationModel.openArtist(entry.targetId)
    } else {
        // Re-running an entry puts its stored query back into the browse model's search.
        browseModel.onQueryChange(entry.query)
    }
}

private fun openSearchPlaylist(
    navigationModel: NavigationViewModel,
    playlist: Playlist,
) {
    navigationModel.push(Destination.PlaylistPage(playlist.id))
}

/** Opens the full search results for the current query on a pushed page. */
private fun openSearchResults(
    navigationModel: NavigationViewModel,
    browseState: State<BrowseUiState>,
) {
    // The query is captured as it stands at tap time, so later edits to the search box don't
    // change the pushed page.
    navigationModel.push(Destination.SearchResults(browseState.value.query))
}

private fun refreshBrowse(browseModel: BrowseViewModel) {
    browseModel.refresh()
}

private fun openLikedSongs(navigationModel: NavigationViewModel) {
    navigationModel.push(Destination.LikedSongs)
}

private fun openPlaylists(navigationModel: NavigationViewModel) {
    navigationModel.push(Destination.Playlists)
}

private fun openSavedAlbums(navigationModel: NavigationViewModel) {
    navigationModel.push(Destination.SavedAlbums)
}

private fun openFollowing(
    currentEmail: String?,
    navigationModel: NavigationViewModel,
    profileState: State<ProfileUiState>,
) {
    // With no signed-in email, nothing is pushed. A missing profile or username is sent as an
    // empty username.
    currentEmail?.let { email ->
        navigationModel.push(
            Destination.Following(
                email = email,
                username = profileState.value.profile?.username.orEmpty(),
            ),
        )
    }
}

private fun openLibraryAlbum(
    navigationModel: NavigationViewModel,
    album: Album,
) {
    navigationModel.openAlbum(album.id)
}

private fun openLibraryPlaylist(
    navigationModel: NavigationViewModel,
    playlist: Playlist,
) {
    navigationModel.push(Destination.PlaylistPage(playlist.id))
}

private fun playRecentlyPlayed(
    libraryModel: LibraryViewModel,
    playerModel: PlayerViewModel,
    libraryState: State<LibraryUiState>,
    song: SongWithArtist,
) {
    // The queue is the whole recently-played list, starting at the tapped song, so the third entry
    // starts playback at index 2.
    val recent = libraryState.value.recentlyPlayed
    playQueue(
        playerModel, recent, libraryModel::artworkUrl,
        recent.indexOfFirst { it.id == song.id },
        queueLabel = "Listening history",
    )
}

private fun openLibrarySongMenu(
    songMenuVm: SongMenuViewModel,
    libraryState: State<LibraryUiState>,
    song: SongWithArtist,
) {
    // The liked flag is taken from the library state, not the browse state, so it matches the list
    // the user tapped in.
    songMenuVm.open(song, song.id in libraryState.value.likedSongIds)
}

private fun openRecentPlaylist(
    navigationModel: NavigationViewModel,
    playlist: Playlist,
) {
    navigationModel.push(Destination.PlaylistPage(playlist.id))
}

private fun openLibraryListeningHistory(navigationModel: NavigationViewModel) {
    navigationModel.push(Destination.ListeningHistory)
}

private fun openLibrarySettings(navigationModel: NavigationViewModel) {
    navigationModel.push(Destination.Settings)
}

private fun refreshLibrary(libraryModel: LibraryViewModel) {
    libraryModel.refresh()
}

/** Opens the song's page. */
private fun openSongPage(
    navigationModel: NavigationViewModel,
    songId: String,
) {
    navigationModel.push(Destination.SongPage(songId))
}

/** Refreshes both artist view models. */
private fun refreshArtist(
    artistModel: ArtistViewModel,
    artistPageVm: ArtistPageViewModel,
) {
    // Both the artist data and the artist page are refreshed on each call.
    artistModel.refresh()
    artistPageVm.refresh()
}

/** Does nothing. */
private fun noOp() = Unit

/** Song tap on the artist page: plays the song within the queue that
 *  artistPageQueue builds for it. */
private fun playArtistSong(
    playerModel: PlayerViewModel,
    artistPageVm: ArtistPageViewModel,
    artistPageState: State<ArtistPageUiState>,
    song: SongWithArtist,
) {
    // artistPageQueue builds the queue from the current artist-page state and the tapped song.
    // playSong then receives the song itself, not an index.
    val queue = artistPageQueue(artistPageState.value, song)
    playSong(
        playerModel, queue,
        artistPageVm::artworkUrl,
        song,
    )
}
