package com.torrador.app

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.torrador.app.album.Album
import com.torrador.app.browse.BrowseUiState
import com.torrador.app.browse.BrowseViewModel
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.playlist.Playlist
import com.torrador.app.song.SongMenuViewModel
import com.torrador.app.song.SongWithArtist
import com.torrador.app.ui.home.NewReleasesScreen
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.ui.search.ExploreDoorScreen
import com.torrador.app.ui.search.GenreGridScreen
import com.torrador.app.ui.search.GenrePageScreen
import com.torrador.app.ui.search.TagPageScreen

// Chooses the page for the current browse destination and wires its callbacks.
@Composable
private fun BrowseDestination(
    destination: Destination,
    state: BrowseUiState,
    playingSongId: String?,
    isPlaying: Boolean,
    browseViewModel: BrowseViewModel,
    playerViewModel: PlayerViewModel,
    songMenuViewModel: SongMenuViewModel,
    navigation: NavigationViewModel,
) {
    // Built once per call and shared by every page that can play a song; GenreGrid is the only
    // branch that does not take it.
    val onSongPlay: (SongWithArtist) -> Unit = { song ->
        playSong(browseViewModel, playerViewModel, song)
    }
    // Captures the state passed to this call, so the menu is opened with the state from the
    // current composition; a recomposition with new state builds a new lambda.
    val onSongMenu: (SongWithArtist) -> Unit = { song ->
        openSongMenu(songMenuViewModel, state, song)
    }
    // Shared by the ExploreDoor and GenrePage branches.
    val onAlbumOpen: (Album) -> Unit = { album -> openAlbum(navigation, album) }
    // Shared by the ExploreDoor and GenrePage branches.
    val onPlaylistOpen: (Playlist) -> Unit = { playlist -> openPlaylist(navigation, playlist) }
    // Every page uses this as its close action; GenreGrid also has two separate back routes of its
    // own.
    val onNavigateBack = { navigateBack(navigation) }
    // Only the destinations listed here draw a page; any other destination falls to the empty else
    // branch and this function shows nothing.
    when (destination) {
        // NewReleases is matched by equality, not by type, and carries no data; its screen gets
        // only the new-release fields from state and routes artist taps through its own handler
        // rather than navigation::openArtist.
        Destination.NewReleases ->
            NewReleasesScreen(
                newReleases = state.newReleases,
                newReleasesLoaded = state.newReleasesLoaded,
                playingSongId = playingSongId,
                isPlaying = isPlaying,
                artworkUrl = browseViewModel::artworkUrl,
                onSongPlay = onSongPlay,
                onArtistOpen = { artistId -> openArtistFromNewReleases(navigation, artistId) },
                onClose = onNavigateBack,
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
                    playTrackList(playerViewModel, browseViewModel, songs, songId, shuffled)
                },
                onTogglePlayPause = playerViewModel::togglePlayPause,
                onToggleLike = browseViewModel::toggleLike,
                onArtistOpen = navigation::openArtist,
                onAlbumOpen = onAlbumOpen,
                onSongMenu = onSongMenu,
                onPlaylistOpen = onPlaylistOpen,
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
                artworkUrl = browseViewModel::artworkUrl,
                onSongPlay = onSongPlay,
                onToggleLike = browseViewModel::toggleLike,
                onSongMenu = onSongMenu,
                onClose = onNavigateBack,
                modifier = Modifier.fillMaxSize(),
            )
        is Destination.GenreGrid ->
            GenreGridScreen(
                state = state,
                genreArtUrl = browseViewModel::genreArtUrl,
                onGenreOpen = { genre -> openGenre(browseViewModel, navigation, genre) },
                onBackToFilters = { navigateBackFromGenreGrid(navigation) },
                onBackToMoodTags = { closeGenreGrid(navigation) },
                onClose = onNavigateBack,
                modifier = Modifier.fillMaxSize(),
            )
        is Destination.GenrePage ->
            GenrePageScreen(
                state = state,
                genre = destination.genre,
                playingSongId = playingSongId,
                isPlaying = isPlaying,
                artworkUrl = browseViewModel::artworkUrl,
                genreArtUrl = browseViewModel::genreArtUrl,
                onSongPlay = onSongPlay,
                onPlaySource = { songs, shuffled ->
                    playGenreTracks(playerViewModel, browseViewModel, destination, songs, shuffled)
                },
                onTogglePlayPause = playerViewModel::togglePlayPause,
                onToggleLike = browseViewModel::toggleLike,
                onSongMenu = onSongMenu,
                onAlbumOpen = onAlbumOpen,
                onPlaylistOpen = onPlaylistOpen,
                onClose = onNavigateBack,
                modifier = Modifier.fillMaxSize(),
            )
        else -> {}
    }
}
