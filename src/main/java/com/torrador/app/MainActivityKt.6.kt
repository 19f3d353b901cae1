/*
 * Builds the "Now Playing" screen from state holders and wires each screen action to a view model
 * or to a local flag. The helpers below get the State objects, not their values, so each tap reads
 * the state as it is at that moment. Playback state is shown with an interpolated position in
 * place of its stored one. Moving to an artist or album first closes Now Playing and then opens
 * the target.
 */
package com.torrador.app

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.torrador.app.data.playback.PlaybackState
import com.torrador.app.playback.NowPlayingUiState
import com.torrador.app.playback.NowPlayingViewModel
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.song.CreditsViewModel
import com.torrador.app.song.SongMenuViewModel
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.ui.player.NowPlayingScreen
import com.torrador.app.ui.player.ViewedCover

/**
 * Contenido de la pantalla "Reproduciendo": traduce estados y delega en los view models.
 */
@Composable
private fun NowPlayingContent(
    navigationViewModel: NavigationViewModel,
    playerViewModel: PlayerViewModel,
    nowPlayingViewModel: NowPlayingViewModel,
    creditsViewModel: CreditsViewModel,
    nowPlayingUiState: State<NowPlayingUiState>,
    songMenuViewModel: SongMenuViewModel,
    playback: State<PlaybackState>,
    artistNameState: State<String>,
    coverVisibleState: MutableState<Boolean>,
    albumIdState: State<String?>,
    sheetOpen: MutableState<Boolean>,
    queueOpen: MutableState<Boolean>,
    viewedCover: MutableState<com.torrador.app.ui.player.ViewedCover?>,
    /** Posición de reproducción que sustituye a la del estado. */
    interpolatedPosition: Long,
) {
    val uiState = nowPlayingState(nowPlayingUiState)
    // copy replaces only positionMs, so every other playback field reaches the screen unchanged
    // while the position follows the interpolated value.
    val livePlayback = playbackState(playback).copy(positionMs = interpolatedPosition)
    val artistNameFromRepo = artistNameOf(artistNameState)

    // Arguments are passed by position, so their order must match the parameter order of
    // NowPlayingScreen exactly. The album action is null when albumIdOf yields no id, so the
    // screen then gets no album callback.
    NowPlayingScreen(
        uiState,
        livePlayback,
        artistNameFromRepo,
        navigationViewModel::closeNowPlaying,
        playerViewModel::togglePlayPause,
        playerViewModel::seekTo,
        playerViewModel::skipToPrevious,
        playerViewModel::skipToNext,
        playerViewModel::toggleShuffle,
        playerViewModel::cycleRepeat,
        coverVisible(coverVisibleState),
        { toggleCoverVisible(coverVisibleState) },
        playerViewModel::setAgentJoin,
        playerViewModel::setQueueDockMode,
        playerViewModel::moveQueueItem,
        { openSheet(sheetOpen) },
        { openQueue(queueOpen) },
        { openSongMenu(nowPlayingUiState, songMenuViewModel) },
        nowPlayingViewModel::refineAutomaticCoinstant,
        { openSongMenuWithPicker(nowPlayingUiState, songMenuViewModel) },
        { artistId -> openArtistFromNowPlaying(navigationViewModel, artistId) },
        creditsViewModel::setPanelArtist,
        { showCover(nowPlayingUiState, viewedCover) },
        albumIdOf(albumIdState)?.let { albumId ->
            { openAlbumFromNowPlaying(navigationViewModel, albumId) }
        },
        Modifier.fillMaxSize().blockTouchesBelow(),
    )
}

private fun toggleCoverVisible(coverVisibleState: MutableState<Boolean>) {
    // Reads the current flag and writes its negation, so two taps in a row return the cover to its
    // first visibility.
    setCoverVisible(coverVisibleState, !coverVisible(coverVisibleState))
}

private fun openSheet(sheetOpen: MutableState<Boolean>) {
    setSheetOpen(sheetOpen, true)
}

private fun openQueue(queueOpen: MutableState<Boolean>) {
    setQueueOpen(queueOpen, true)
}

private fun openSongMenu(
    uiState: State<NowPlayingUiState>,
    songMenuViewModel: SongMenuViewModel,
) {
    // If there is no songWithArtist, the tap does nothing. isLiked is read at the same moment as
    // the song.
    nowPlayingState(uiState).songWithArtist?.let { song ->
        songMenuViewModel.open(song, liked = nowPlayingState(uiState).isLiked)
    }
}

private fun openSongMenuWithPicker(
    uiState: State<NowPlayingUiState>,
    songMenuViewModel: SongMenuViewModel,
) {
    // The playlist picker is requested only after the menu has been opened for the song, and not
    // at all when no song is present.
    nowPlayingState(uiState).songWithArtist?.let { song ->
        songMenuViewModel.open(song, liked = nowPlayingState(uiState).isLiked)
        songMenuViewModel.showPlaylistPicker()
    }
}

private fun showCover(
    uiState: State<NowPlayingUiState>,
    viewedCover: MutableState<ViewedCover?>,
) {
    // When song or its title is null, the title becomes an empty string. Artwork and artist are
    // passed as the state holds them.
    setViewedCover(
        viewedCover,
        ViewedCover(
            artworkUrl = nowPlayingState(uiState).artworkUrl,
            title = nowPlayingState(uiState).song?.title.orEmpty(),
            artist = nowPlayingState(uiState).artistName,
        ),
    )
}

private fun openArtistFromNowPlaying(
    navigationViewModel: NavigationViewModel,
    artistId: String,
) {
    // Closing comes before opening, so the artist is opened once Now Playing has already been
    // closed.
    navigationViewModel.closeNowPlaying()
    navigationViewModel.openArtist(artistId)
}

private fun openAlbumFromNowPlaying(
    navigationViewModel: NavigationViewModel,
    albumId: String,
) {
    navigationViewModel.closeNowPlaying()
    navigationViewModel.openAlbum(albumId)
}

private fun clearViewedCover(viewedCover: MutableState<ViewedCover?>) {
    // Sets the viewed cover to null, the same value the holder has before showCover runs.
    setViewedCover(viewedCover, null)
}

/**
 * Integer division truncates toward zero, for example 14 gives 2 and -7 gives -1.
 */
private fun fifthOf(value: Int): Int = value / 5
