/*
 * Helpers that turn screen events into view model calls: pushing destinations or switching tabs on
 * the NavigationViewModel, building play queues for the PlayerViewModel, opening song menus with a
 * liked flag, and filling share sheets or reports. Each helper reads the Compose State it is given
 * through value at the moment it is called, so it acts on the latest state rather than on a
 * captured copy. The helpers share no state with each other. Any MutableState a helper writes
 * belongs to the caller, which shows or clears the sheet or panel it controls.
 */
package com.torrador.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.torrador.app.album.Album
import com.torrador.app.browse.BrowseViewModel
import com.torrador.app.browse.GeneratedPlaylist
import com.torrador.app.feed.FeedItem
import com.torrador.app.feed.FeedViewModel
import com.torrador.app.messaging.ChatViewModel
import com.torrador.app.messaging.ConversationSummary
import com.torrador.app.messaging.MessagesViewModel
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.playlist.Playlist
import com.torrador.app.profile.ProfileViewModel
import com.torrador.app.report.ReportSubjectType
import com.torrador.app.report.ReportTarget
import com.torrador.app.report.ReportViewModel
import com.torrador.app.song.MySongsViewModel
import com.torrador.app.song.SongMenuViewModel
import com.torrador.app.song.SongWithArtist
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.ui.navigation.MainTab
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.ui.share.ShareProfile
import com.torrador.app.artist.ArtistPageViewModel

/**
 * Plays the artist's released songs. When there are none, it plays the playable songs from the
 * artist's likes instead. For example, with no released songs and three liked songs of which one
 * is not playable, the queue holds two songs and is titled "Your likes".
 */
private fun playArtistQueue(
    playerViewModel: PlayerViewModel,
    artistPageViewModel: ArtistPageViewModel,
    artistPageState: State<ArtistPageUiState>
) {
    val releasedSongs = artistPageState.value.releasedSongs
    val songs = if (releasedSongs.isNotEmpty()) {
        releasedSongs
    } else {
        artistPageState.value.artistLikedSongs.filter { it.isPlayable }
    }

    playQueue(
        playerViewModel = playerViewModel,
        songs = songs,
        remoteUrlFor = artistPageViewModel::songAudioUrl,
        title = if (releasedSongs.isNotEmpty()) {
            // This title is null while the artist has not loaded, because artist is nullable.
            artistPageState.value.artist?.artistName
        } else {
            "Your likes"
        }
    )
}

private fun openSongMenu(
    songMenuViewModel: SongMenuViewModel,
    artistPageState: State<ArtistPageUiState>,
    song: SongWithArtist
) {
    // The liked flag comes from likedSongIds at tap time, so the menu opens with the song's
    // current like state.
    songMenuViewModel.open(song, artistPageState.value.likedSongIds.contains(song.id))
}

private fun openPlaylist(
    navigationViewModel: NavigationViewModel,
    playlist: Playlist
) {
    navigationViewModel.push(Destination.PlaylistPage(playlist.id))
}

private fun openFollowers(
    artistId: String?,
    ownerUserId: String?,
    navigationViewModel: NavigationViewModel,
    profileState: State<ProfileUiState>
) {
    // Both ids are required. If either is null, the tap does nothing and gives no feedback.
    if (artistId != null && ownerUserId != null) {
        // If the profile has not loaded, the destination gets an empty username instead of null.
        val username = profileState.value.profile?.username ?: ""
        navigationViewModel.push(Destination.Followers(artistId, ownerUserId, username))
    }
}

private fun openFollowing(
    profileId: String?,
    navigationViewModel: NavigationViewModel,
    profileState: State<ProfileUiState>
) {
    // A null profileId makes the tap do nothing.
    if (profileId != null) {
        navigationViewModel.push(
            Destination.Following(
                profileId,
                profileState.value.profile?.username ?: ""
            )
        )
    }
}

private fun openFavourites(navigationViewModel: NavigationViewModel) {
    navigationViewModel.push(Destination.Favourites)
}

private fun shareProfileSheet(
    profileState: State<ProfileUiState>,
    profileViewModel: ProfileViewModel,
    username: String?,
    profileShareSheet: MutableState<ProfileShare?>
) {
    // Without a loaded profile, no share sheet is set.
    val profile = profileState.value.profile ?: return
    // Only the exact string "listener" gets the listener label. Every other accountType value is
    // labelled as an artist.
    val isListener = profile.accountType == "listener"
    profileShareSheet.value = ProfileShare(
        profile = ShareProfile(
            username = profile.username,
            accountLabel = if (isListener) "Listener on Torrador" else "Artist on Torrador",
            imageUrl = profile.avatarPath?.let(profileViewModel::avatarUrl)
        ),
        username = username
    )
}

private fun refreshAll(
    artistPageViewModel: ArtistPageViewModel,
    profileViewModel: ProfileViewModel,
    mySongsViewModel: MySongsViewModel
) {
    // The three refreshes are started one after another in this order. This helper neither waits
    // on any of them nor checks their results.
    artistPageViewModel.refresh()
    profileViewModel.refresh()
    mySongsViewModel.refresh()
}

private fun openLink(context: Context, url: String) {
    openExternalLink(context, url)
}

private fun selectHomeTab(navigationViewModel: NavigationViewModel) {
    navigationViewModel.selectTab(MainTab.HOME)
}

private fun openManageMusic(navigationViewModel: NavigationViewModel) {
    navigationViewModel.push(Destination.ManageMusic)
}

private fun openEditProfile(navigationViewModel: NavigationViewModel) {
    navigationViewModel.push(Destination.EditProfile)
}

private fun setFlagTrue(filterPanelOpen: MutableState<Boolean>) {
    // This only opens the panel. Closing it is left to whoever owns filterPanelOpen.
    filterPanelOpen.value = true
}

private fun openEditAbout(navigationViewModel: NavigationViewModel) {
    navigationViewModel.push(Destination.EditAbout)
}

private fun openSongPage(navigationViewModel: NavigationViewModel, it: String) {
    navigationViewModel.push(Destination.SongPage(it))
}

private fun playArtistSong(playerViewModel: PlayerViewModel, artistPageViewModel: ArtistPageViewModel, artistPageState: State<ArtistPageUiState>, song: SongWithArtist) {
    // The queue comes from artistPageQueue, built from the current page state around the tapped
    // song, and that song is the one passed to playSong.
    playSong(playerViewModel, artistPageQueue(artistPageState.value, song), artistPageViewModel::songAudioUrl, song)
}

private fun playArtistPage(playerViewModel: PlayerViewModel, artistPageViewModel: ArtistPageViewModel, artistPageState: State<ArtistPageUiState>) {
    val releasedSongs = artistPageState.value.releasedSongs
    val artistName = artistPageState.value.artist?.artistName
    // ifEmpty keeps releasedSongs when it has any songs. Otherwise it falls back to the playable
    // liked songs.
    val songs = releasedSongs.ifEmpty {
        artistPageState.value.artistLikedSongs.filter { it.isPlayable }
    }
    playQueue(
        playerViewModel = playerViewModel,
        songs = songs,
        remoteUrlFor = artistPageViewModel::songAudioUrl,
        title = if (releasedSongs.isNotEmpty()) artistName else artistName?.let { "$it's likes" }
    )
}

private fun openArtistSongMenu(songMenuViewModel: SongMenuViewModel, artistPageState: State<ArtistPageUiState>, song: SongWithArtist) {
    songMenuViewModel.open(song, artistPageState.value.likedSongIds.contains(song.id))
}

private fun openPlaylistPage(navigationViewModel: NavigationViewModel, playlist: Playlist) {
    navigationViewModel.push(Destination.PlaylistPage(playlist.id))
}

private fun openArtistFollowers(navigationViewModel: NavigationViewModel, artistPageState: State<ArtistPageUiState>) {
    // Both the artist and ownerUserId must be loaded. Either one missing makes the tap a no-op.
    val artist = artistPageState.value.artist ?: return
    val ownerUserId = artistPageState.value.ownerUserId ?: return
    navigationViewModel.push(
        Destination.Followers(
            artistId = artist.id,
            ownerUserId = ownerUserId,
            artistName = artist.artistName
        )
    )
}

private fun openArtistFollowing(navigationViewModel: NavigationViewModel, artistPageState: State<ArtistPageUiState>) {
    val ownerUserId = artistPageState.value.ownerUserId ?: return
    navigationViewModel.push(
        Destination.Following(
            profileId = ownerUserId,
            username = artistPageState.value.artist?.artistName ?: ""
        )
    )
}

private fun shareArtist(
    artistPageState: State<ArtistPageUiState>,
    artistPageViewModel: ArtistPageViewModel,
    profileShareSheet: MutableState<ProfileShare?>
) {
    // No share sheet is shown until the artist has loaded.
    val artist = artistPageState.value.artist ?: return
    val isListener = artistPageState.value.accountType == "listener"
    // The listener or artist label is chosen from the page state's accountType, not from the
    // artist object.
    profileShareSheet.value = ProfileShare(
        profile = ShareProfile(
            username = artist.artistName,
            accountLabel = if (isListener) "Listener on Torrador" else "Artist on Torrador",
            imageUrl = artist.avatarPath?.let(artistPageViewModel::artistImageUrl)
        ),
        username = artist.id
    )
}

private fun openArtistLink(context: Context, url: String) {
    openExternalLink(context, url)
}

private fun goBack(navigationViewModel: NavigationViewModel) {
    navigationViewModel.back()
}

private fun reportArtist(artistPageState: State<ArtistPageUiState>, reportViewModel: ReportViewModel, artistPageViewModel: ArtistPageViewModel) {
    // The icon URL is worked out first and is null when there is no artist or no avatarPath.
    val iconUrl = artistPageState.value.artist?.avatarPath?.let(artistPageViewModel::artistImageUrl)
    artistPageState.value.artist?.let { artist ->
        reportViewModel.open(
            ReportTarget(
                type = ReportSubjectType.ARTIST,
                targetId = artist.id,
                name = artist.artistName,
                ownerId = artistPageState.value.ownerUserId ?: artist.userId,
                parentId = artist.id,
                iconUrl = iconUrl
            )
        )
    }
}

private fun blockArtist(artistPageViewModel: ArtistPageViewModel, done: () -> Unit) {
    // The done callback is handed straight to block, so when it runs is decided by the view model.
    artistPageViewModel.block(done)
}

private fun openManageMusicFromArtist(navigationViewModel: NavigationViewModel) {
    navigationViewModel.push(Destination.ManageMusic)
}

private fun openEditProfileFromArtist(navigationViewModel: NavigationViewModel) {
    navigationViewModel.push(Destination.EditProfile)
}

private fun setFlagTrueFromArtist(filterPanelOpen: MutableState<Boolean>) {
    filterPanelOpen.value = true
}

private fun openEditAboutFromArtist(navigationViewModel: NavigationViewModel) {
    navigationViewModel.push(Destination.EditAbout)
}

private fun playBrowseSong(browseViewModel: BrowseViewModel, playerViewModel: PlayerViewModel, song: SongWithArtist) {
    // The song is recorded as opened before playback starts.
    browseViewModel.rememberOpenedSong(song)
    // Plays just this one song, with its credit line and an artwork URL only when artworkPath is
    // set.
    playerViewModel.play(song.toSong(), song.creditLine, song.artworkPath?.let(browseViewModel::artworkUrl))
}

private fun openBrowseArtist(browseViewModel: BrowseViewModel, navigationViewModel: NavigationViewModel, browseState: State<BrowseUiState>, artistId: String) {
    // The artist is remembered only if it appears in the current browse results. Navigation to the
    // artist happens either way.
    browseState.value.artists
        .firstOrNull { it.id == artistId }
        ?.let(browseViewModel::rememberOpenedArtist)
    navigationViewModel.openArtist(artistId)
}

private fun openAlbum(navigationViewModel: NavigationViewModel, album: Album) {
    navigationViewModel.openAlbum(album.id)
}

private fun openBrowseSongMenu(songMenuViewModel: SongMenuViewModel, browseState: State<BrowseUiState>, song: SongWithArtist) {
    songMenuViewModel.open(song, browseState.value.likedSongIds.contains(song.id))
}

private fun openBrowsePlaylist(navigationViewModel: NavigationViewModel, playlist: Playlist) {
    navigationViewModel.push(Destination.PlaylistPage(playlist.id))
}

private fun goBackBrowse(navigationViewModel: NavigationViewModel) {
    navigationViewModel.back()
}

private fun selectSearchTab(navigationViewModel: NavigationViewModel) {
    navigationViewModel.selectTab(MainTab.SEARCH)
}

private fun openFeedItem(navigationViewModel: NavigationViewModel, playerViewModel: PlayerViewModel, feedViewModel: FeedViewModel, item: FeedItem) {
    // The branches are checked in order, so an item with both an albumId and a song opens the
    // album and plays nothing. An item with neither does nothing.
    when {
        item.albumId != null -> navigationViewModel.openAlbum(item.albumId)
        item.song != null -> {
            // A feed song is played as a one-song queue titled "Your Feed".
            playQueue(
                playerViewModel = playerViewModel,
                songs = listOf(item.song),
                remoteUrlFor = feedViewModel::songAudioUrl,
                title = "Your Feed"
            )
            // The now-playing screen is opened after the queue has been handed to the player.
            navigationViewModel.openNowPlaying()
        }
    }
}

private fun goBackFeed(navigationViewModel: NavigationViewModel) {
    navigationViewModel.back()
}

private fun playGeneratedPlaylist(playerViewModel: PlayerViewModel, playlist: GeneratedPlaylist, browseViewModel: BrowseViewModel) {
    playQueue(
        playerViewModel = playerViewModel,
        songs = playlist.songs,
        remoteUrlFor = browseViewModel::songAudioUrl,
        title = playlist.title
    )
}

private fun shuffleGeneratedPlaylist(playerViewModel: PlayerViewModel, playlist: GeneratedPlaylist, browseViewModel: BrowseViewModel) {
    // shuffled returns a new list, so playlist.songs keeps its order for later plain plays.
    playQueue(
        playerViewModel = playerViewModel,
        songs = playlist.songs.shuffled(),
        remoteUrlFor = browseViewModel::songAudioUrl,
        title = playlist.title
    )
}

private fun playGeneratedFromSong(playerViewModel: PlayerViewModel, playlist: GeneratedPlaylist, browseViewModel: BrowseViewModel, song: SongWithArtist) {
    // indexOfFirst yields -1 when the tapped song is not in the playlist, and that -1 is passed
    // through unchanged as startIndex.
    val index = playlist.songs.indexOfFirst { it.id == song.id }
    playQueue(
        playerViewModel = playerViewModel,
        songs = playlist.songs,
        remoteUrlFor = browseViewModel::songAudioUrl,
        startIndex = index,
        title = playlist.title
    )
}

private fun openGeneratedSongMenu(songMenuViewModel: SongMenuViewModel, browseState: State<BrowseUiState>, song: SongWithArtist) {
    // The liked flag is read from the browse state, as for other browse menus.
    songMenuViewModel.open(song, browseState.value.likedSongIds.contains(song.id))
}

private fun goBackGenerated(navigationViewModel: NavigationViewModel) {
    navigationViewModel.back()
}

private fun openChat(
    currentUserId: String?,
    chatViewModel: ChatViewModel,
    messagesViewModel: MessagesViewModel,
    navigationViewModel: NavigationViewModel,
    summary: ConversationSummary
) {
    // Without a signed-in user id, nothing happens: no chat is opened, nothing is marked read and
    // there is no navigation.
    val userId = currentUserId ?: return
    chatViewModel.open(userId, summary)
    // The conversation is marked read locally before navigating, so the list shows it as read when
    // the user comes back.
    messagesViewModel.markReadLocally(summary.id)
    navigationViewModel.push(Destination.Chat(summary.id))
}
