package com.torrador.app

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.torrador.app.album.Album
import com.torrador.app.browse.BrowseUiState
import com.torrador.app.browse.BrowseViewModel
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.playlist.Playlist
import com.torrador.app.song.CreditsViewModel
import com.torrador.app.song.SongMenuViewModel
import com.torrador.app.song.SongPageViewModel
import com.torrador.app.song.SongWithArtist
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.ui.song.SongPageScreen

private fun browseSongPlay(
    model: BrowseViewModel,
    playerViewModel: PlayerViewModel,
    song: SongWithArtist,
) {
    model.rememberOpenedSong(song)
    playerViewModel.play(
        song = song.toSong(),
        artistName = song.creditLine,
        artworkUrl = song.artworkPath?.let(model::artworkUrl),
    )
}

private fun browseSongMenu(
    model: SongMenuViewModel,
    state: BrowseUiState,
    song: SongWithArtist,
) {
    model.open(song = song, isLiked = song.id in state.likedSongIds)
}

private fun browseAlbumOpen(
    model: NavigationViewModel,
    album: Album,
) {
    model.push(Destination.AlbumPage(albumId = album.id))
}

private fun browsePlaylistOpen(
    model: NavigationViewModel,
    playlist: Playlist,
) {
    model.push(Destination.PlaylistPage(playlistId = playlist.id))
}

private fun browseBack(model: NavigationViewModel) = model.back()

private fun browseSongsPlay(
    model: PlayerViewModel,
    browseViewModel: BrowseViewModel,
    songs: List<SongWithArtist>,
    source: String,
    shuffle: Boolean,
) {
    // Songs that are not playable are dropped, and nothing is queued if none are left.
    val playable = songs.filter(SongWithArtist::isPlayable)
    if (playable.isEmpty()) return

    playQueue(
        playerViewModel = model,
        songs = playable,
        artworkUrlFor = browseViewModel::artworkUrl,
        source = source,
        shuffle = shuffle,
    )
}

private fun browseGenreOpen(
    model: BrowseViewModel,
    navigation: NavigationViewModel,
    genre: String,
) {
    // The genre is recorded on the view model before its page is pushed.
    model.onGenreSelected(genre)
    navigation.push(Destination.GenrePage(genre))
}

private fun browseTopCharts(model: NavigationViewModel) = model.push(Destination.TopCharts)

private fun browseNewReleases(model: NavigationViewModel) = model.push(Destination.NewReleases)

private fun browseGenrePlay(
    model: PlayerViewModel,
    browseViewModel: BrowseViewModel,
    destination: Destination,
    songs: List<SongWithArtist>,
    shuffle: Boolean,
) {
    // An empty list returns without changing what the player is doing.
    if (songs.isEmpty()) return
    playQueue(
        playerViewModel = model,
        songs = songs,
        artworkUrlFor = browseViewModel::artworkUrl,
        source = (destination as Destination.GenrePage).genre,
        shuffle = shuffle,
    )
}

private fun browseAlbumOpenById(
    model: NavigationViewModel,
    albumId: String,
) {
    model.push(Destination.AlbumPage(albumId))
}

@Composable
private fun SongPageDestination(
    viewModel: SongPageViewModel,
    playingSongId: String?,
    isPlaying: Boolean,
    playerViewModel: PlayerViewModel,
    songMenuViewModel: SongMenuViewModel,
    creditsViewModel: CreditsViewModel,
    navigation: NavigationViewModel,
) {
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Rebuilt only when either view model changes, and onPlayToggle is rebuilt along with it.
    val onSongClick =
        remember(viewModel, playerViewModel) {
            { song: SongWithArtist ->
                onSongPageSongClick(playerViewModel, viewModel, song)
            }
        }
    // uiState is read when the callback runs, so the state holder itself is not a key.
    val onPlayToggle =
        remember(playerViewModel, playingSongId, onSongClick) {
            {
                // Only playingSongId and the callbacks are keys; the current uiState is read
                // through its delegate each time the toggle runs.
                onSongPagePlayToggle(
                    playingSongId = playingSongId,
                    playerViewModel = playerViewModel,
                    onSongClick = onSongClick,
                    state = uiState,
                )
            }
        }
    // Keyed on context alone, because reading uiState inside the lambda gives the latest state at
    // the moment of sharing.
    val onShare = remember(context) { { onSongPageShare(uiState, context) } }
    val onUrlOpen = remember(context) { { url: String -> onSongPageUrlOpen(context, url) } }
    // The menu reads uiState when it opens, so the liked flag reflects the state at that time.
    val onSongMenu =
        remember(songMenuViewModel) {
            { song: SongWithArtist ->
                onSongPageMenu(
                    songMenuViewModel = songMenuViewModel,
                    state = uiState,
                    song = song,
                )
            }
        }
    val onBack = remember(navigation) { { onSongPageBack(navigation) } }

    SongPageScreen(
        uiState = uiState,
        playingSongId = playingSongId,
        isPlaying = isPlaying,
        onArtworkUrl = remember(viewModel) { viewModel::artworkUrl },
        onArtistImageUrl = remember(viewModel) { viewModel::artistImageUrl },
        onPlayToggle = onPlayToggle,
        onSongClick = onSongClick,
        onToggleLike = remember(viewModel) { viewModel::toggleLike },
        onShare = onShare,
        onUrlOpen = onUrlOpen,
        onArtistOpen = remember(navigation) { navigation::openArtist },
        onAlbumOpen = remember(navigation) { navigation::openAlbum },
        onSongMenu = onSongMenu,
        onCredits = remember(creditsViewModel) { creditsViewModel::open },
        onRetry = remember(viewModel) { viewModel::retry },
        onBack = onBack,
        modifier = Modifier.fillMaxSize(),
    )
}
