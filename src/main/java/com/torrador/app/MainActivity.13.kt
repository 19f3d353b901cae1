/*
 * Private helpers that turn browse-screen actions into calls on the player, song-menu, browse and
 * navigation view models. Each one receives the view models it needs as arguments and keeps no
 * state of its own. Song playback goes either straight to PlayerViewModel.play or through
 * playQueue, while opening pages pushes a Destination onto NavigationViewModel.
 */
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

/**
 * Records the song as opened, then plays it; a null artworkPath yields a null artworkUrl,
 * otherwise the path is mapped through model.artworkUrl.
 */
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
    // The liked flag comes from membership in state.likedSongIds, so a song whose id is in that
    // set opens with isLiked true.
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

/**
 * Only playable songs are queued: of three songs with one playable, the queue holds one; with none
 * playable, the player is left untouched.
 */
private fun browseSongsPlay(
    model: PlayerViewModel,
    browseViewModel: BrowseViewModel,
    songs: List<SongWithArtist>,
    source: String,
    shuffle: Boolean,
) {
    val playable = songs.filter(SongWithArtist::isPlayable)
    if (playable.isEmpty()) return

    playQueue(
        player = model,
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
    // Selects the genre on the browse model before pushing its page.
    model.onGenreSelected(genre)
    navigation.push(Destination.GenrePage(genre))
}

private fun browseTopCharts(model: NavigationViewModel) = model.push(Destination.TopCharts)

private fun browseNewReleases(model: NavigationViewModel) = model.push(Destination.NewReleases)

/**
 * An empty list returns early; destination must be a Destination.GenrePage, since the cast throws
 * ClassCastException otherwise, and its genre becomes the queue source.
 */
private fun browseGenrePlay(
    model: PlayerViewModel,
    browseViewModel: BrowseViewModel,
    destination: Destination,
    songs: List<SongWithArtist>,
    shuffle: Boolean,
) {
    if (songs.isEmpty()) return
    playQueue(
        player = model,
        songs = songs,
        artworkUrlFor = browseViewModel::artworkUrl,
        source = (destination as Destination.GenrePage).genre,
        shuffle = shuffle,
    )
}

/**
 * Like browseAlbumOpen, but takes the album id directly.
 */
private fun browseAlbumOpenById(
    model: NavigationViewModel,
    albumId: String,
) {
    model.push(Destination.AlbumPage(albumId))
}
