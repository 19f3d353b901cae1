/*
 * Private helpers that turn screen events into calls on the playlist, library, song-menu,
 * navigation and player view models, each reading the current UI snapshot through playlistState or
 * libraryState when it runs. Playlist play actions build a queue with playQueue, and sharing fills
 * the pending story slot with a StorySubject. Two animated composables wrap their content in
 * WithPosition so the player bar and position overlay get the current playback position on each
 * call.
 */
package com.torrador.app

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.IntSize
import com.torrador.app.album.Album
import com.torrador.app.data.playback.PlaybackState
import com.torrador.app.library.LibraryViewModel
import com.torrador.app.playback.NowPlayingViewModel
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.playlist.PlaylistViewModel
import com.torrador.app.share.SharedLinks
import com.torrador.app.share.StorySubject
import com.torrador.app.song.CreditsViewModel
import com.torrador.app.song.SongMenuViewModel
import com.torrador.app.song.SongWithArtist
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.ui.player.PlayerBar

private fun inviteSelectedCollaborators(model: PlaylistViewModel, state: State<PlaylistUiState>) {
    // Sends all currently selected invitees in one invite call.
    model.invite(playlistState(state).selectedInvitees.toList())
}

private fun playFromPlaylistSong(
    library: LibraryViewModel,
    playerViewModel: PlayerViewModel,
    state: State<PlaylistUiState>,
    song: SongWithArtist,
) {
    val songs = playlistState(state).songs
    val coverUrl = library::coverUrl
    val title = playlistState(state).playlist?.title
    // Looks the song up by id, so the first copy wins if the playlist holds it twice; an absent
    // song gives -1, which goes to playQueue unchanged.
    val index = playlistState(state).songs.indexOfFirst { it.id == song.id }
    playQueue(playerViewModel, songs, coverUrl, index, title)
}

private fun playPlaylistFromStart(
    playerViewModel: PlayerViewModel,
    library: LibraryViewModel,
    state: State<PlaylistUiState>,
) {
    // Shuffle is switched off first so playing from the start keeps playlist order;
    // shufflePlaylist instead passes shuffle = true without calling setShuffle.
    playerViewModel.setShuffle(false)
    playQueue(playerViewModel, playlistState(state).songs, library::coverUrl, queueName = playlistState(state).playlist?.title)
}

private fun shufflePlaylist(
    playerViewModel: PlayerViewModel,
    library: LibraryViewModel,
    state: State<PlaylistUiState>,
) {
    playQueue(playerViewModel, playlistState(state).songs, library::coverUrl, queueName = playlistState(state).playlist?.title, shuffle = true)
}

private fun openSongMenu(
    songMenu: SongMenuViewModel,
    library: State<LibraryUiState>,
    song: SongWithArtist,
) {
    // The liked flag is read from library state when the menu opens, so it reflects the likes
    // known at that moment.
    songMenu.open(song, libraryState(library).likedSongIds.contains(song.id))
}

private fun playRecommendedSong(
    library: LibraryViewModel,
    playerViewModel: PlayerViewModel,
    state: State<PlaylistUiState>,
    song: SongWithArtist,
) {
    val suggestions = playlistState(state).suggestions
    val coverUrl = library::coverUrl
    // Falls back to the first suggestion when the song is not in the list.
    val index = playlistState(state).suggestions.indexOfFirst { it.id == song.id }.coerceAtLeast(0)
    // Uses a fixed queue name rather than the playlist title; with suggestions [a, b, c], tapping
    // b starts at index 1, and an unknown song starts at 0.
    playQueue(playerViewModel, suggestions, coverUrl, index, "Recommended Songs")
}

private fun openMemberProfile(memberProfile: PlaylistViewModel, navigation: NavigationViewModel, userId: String) {
    // The artist callback goes to navigation, so the member profile can open an artist screen
    // directly.
    memberProfile.openMemberProfile(userId, onArtist = navigation::openArtist)
}

private fun removeCollaboratorAndBack(
    targetUserId: String?,
    library: LibraryViewModel,
    navigation: NavigationViewModel,
    memberProfile: PlaylistViewModel,
) {
    // The removal is skipped for a null id, but the library refresh and back navigation still run
    // right away.
    targetUserId?.let(memberProfile::removeCollaborator)
    library.refresh()
    navigation.back()
}

private fun deletePlaylistAndBack(
    playlistViewModel: PlaylistViewModel,
    library: LibraryViewModel,
    navigation: NavigationViewModel,
) {
    // Refresh and back run only when delete invokes its callback, unlike
    // removeCollaboratorAndBack, which runs them at once.
    playlistViewModel.delete {
        library.refresh()
        navigation.back()
    }
}

private fun shareStoryForPlaylist(
    state: State<PlaylistUiState>,
    playlistViewModel: PlaylistViewModel,
    pendingStory: MutableState<StorySubject?>,
) {
    // Without a loaded playlist nothing is shared and the pending story stays as it was.
    val playlist = playlistState(state).playlist ?: return

    // Official playlists show the app name as owner; otherwise the state's ownerName is used, and
    // if it is null the subtitle is just "Playlist".
    val ownerName = if (playlist.isOfficial) {
        "Torrador"
    } else {
        playlistState(state).ownerName
    }

    setStorySubject(
        pendingStory,
        StorySubject(
            kind = StorySubject.Kind.PLAYLIST,
            id = playlist.id,
            title = playlist.title,
            subtitle = ownerName?.let { owner -> "Playlist by $owner" } ?: "Playlist",
            typeLabel = "Playlist",
            artworkUrl = playlist.displayCoverPath?.let(playlistViewModel::coverUrl),
            publicUrl = SharedLinks.forPlaylist(playlist.id),
            shareText = buildString {
                // With an owner and a link the text reads "Road Trip by Sam — a playlist on
                // Torrador", then a newline and the URL; with no owner or no link those parts are
                // left out.
                append(playlist.title)
                ownerName?.let { owner -> append(" by $owner") }
                append(" — a playlist on Torrador")
                // The link is looked up here again as well as for publicUrl, so the text and the
                // public URL come from the same call on the same id.
                SharedLinks.forPlaylist(playlist.id)?.let { url ->
                    append('\n')
                    append(url)
                }
            },
        ),
    )
}

private fun dismissStory(navigation: NavigationViewModel) {
    // Closing the story is a plain back navigation, the same as dismissAlbum.
    navigation.back()
}

private fun openAlbum(navigation: NavigationViewModel, album: Album) {
    navigation.openAlbum(album.id)
}

private fun dismissAlbum(navigation: NavigationViewModel) {
    navigation.back()
}

private fun setHeightFromSize(state: MutableIntState, size: IntSize) {
    // Only the measured height is stored; the width is discarded.
    setHeight(state, size.height)
}

@Composable
private fun AnimatedVisibilityScope.animatedPlayerBar(
    player: PlayerViewModel,
    navigation: NavigationViewModel,
    nowPlaying: NowPlayingViewModel,
    playback: State<PlaybackState>,
    nowPlayingState: State<NowPlayingUiState>,
) {
    // The playback state is copied with positionMs set to the position from WithPosition, so the
    // bar shows the live position while the other fields come from the stored state; remembered
    // callbacks keep the same function references across recompositions until their view model
    // changes.
    WithPosition(player) { pos ->
        PlayerBar(
            title = playbackState(playback).title.orEmpty(),
            artistName = nowPlayingState(nowPlayingState).artistName,
            artworkUrl = nowPlayingState(nowPlayingState).artworkUrl,
            trackLiked = nowPlayingState(nowPlayingState).isLiked,
            followedArtist = nowPlayingState(nowPlayingState).isFollowingArtist,
            showFollow = !nowPlayingState(nowPlayingState).isOwnSong,
            playback = playbackState(playback).copy(positionMs = pos),
            onBack = remember(navigation) { navigation::back },
            onNext = remember(player) { player::next },
            onToggleLike = remember(nowPlaying) { nowPlaying::toggleLike },
            onToggleFollow = remember(nowPlaying) { nowPlaying::toggleFollow },
        )
    }
}

@Composable
private fun AnimatedVisibilityScope.animatedPositionOverlay(
    player: PlayerViewModel,
    navigation: NavigationViewModel,
    nowPlaying: NowPlayingViewModel,
    credits: CreditsViewModel,
    creditsState: State<CreditsUiState>,
    songMenu: SongMenuViewModel,
    songMenuUi: State<com.torrador.app.song.SongMenuUiState>,
    songCandidates: State<SongCandidateUiState>,
    fullScreenVideo: MutableState<NowPlayingVideoRequest?>,
    homeSeeds: State<List<HomeSeed>>,
    artistSeedId: MutableState<String?>,
    playbackPermission: MutableState<PendingPlaybackRequest?>,
    inviteSender: MutableState<String?>,
) {
    // Passes every argument through to playerPositionContent, adding the current position as the
    // last argument.
    WithPosition(player) { pos ->
        playerPositionContent(
            navigation,
            player,
            nowPlaying,
            credits,
            creditsState,
            songMenu,
            songMenuUi,
            songCandidates,
            fullScreenVideo,
            homeSeeds,
            artistSeedId,
            playbackPermission,
            inviteSender,
            pos,
        )
    }
}
