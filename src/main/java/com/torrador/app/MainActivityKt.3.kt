/*
 * Turns screen events from the artist, album, album editor, song edit, liked songs, history and
 * playlist screens into view model calls. Playback helpers build a queue from the screen's current
 * state and hand it to playQueue with an artwork URL mapper, an optional start index and a context
 * label. Navigation helpers push a Destination or pop the back stack, while sheet, cover and story
 * helpers write into MutableState holders that the caller owns. Album deletes and track edits pass
 * a callback that refreshes the song lists, and for deletes the artist page as well.
 */
package com.torrador.app

import android.content.Context
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.MutableState
import com.torrador.app.album.Album
import com.torrador.app.album.AlbumPageViewModel
import com.torrador.app.album.ArtistAlbumsViewModel
import com.torrador.app.artist.ArtistPageViewModel
import com.torrador.app.library.LibraryViewModel
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.playlist.Playlist
import com.torrador.app.song.FeatureSearchViewModel
import com.torrador.app.song.MySongsViewModel
import com.torrador.app.song.Song
import com.torrador.app.song.SongMenuViewModel
import com.torrador.app.song.SongWithArtist
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.ui.player.ViewedCover

// Small callbacks for album, song, library and history actions, plus the content transition used for them.
private fun playArtistSong(playerModel: PlayerViewModel, songsModel: MySongsViewModel, state: ArtistUiState, song: Song) {
  // The artist name comes from the loaded profile and is null while the profile is missing. The
  // artwork URL is null when the song has no artwork path, because let only maps a non-null path.
  playerModel.play(
    song = song,
    artistName = state.profile?.artistName,
    artworkUrl = song.artworkPath?.let(songsModel::artworkUrl),
  )
}

private fun editSongFromArtist(navigationModel: NavigationViewModel, song: Song) {
  navigationModel.push(Destination.EditSong(song.id))
}

private fun dismissSheet(showAlbumSheet: MutableState<Boolean>) {
  showAlbumSheet.value = false
}

private fun navigateBack(navigationModel: NavigationViewModel) {
  navigationModel.back()
}

private fun playAlbumSong(
  albumPageModel: AlbumPageViewModel,
  playerModel: PlayerViewModel,
  state: AlbumPageUiState,
  song: SongWithArtist,
) {
  // Only playable songs go into the queue, so the start index is a position in this filtered list.
  // For example, if the first of three songs is unplayable and the third is tapped, the start
  // index is 1, not 2.
  val queue = state.songs.filter { it.isPlayable }
  playQueue(
    playerModel = playerModel,
    songs = queue,
    urlFor = albumPageModel::artworkUrl,
    startIndex = queue.indexOfFirst { it.id == song.id },
    contextName = state.album?.title,
    contextId = state.album?.id,
  )
}

private fun playAlbumInOrder(
  playerModel: PlayerViewModel,
  albumPageModel: AlbumPageViewModel,
  state: AlbumPageUiState,
) {
  // Shuffle is switched off before the queue is handed over, so the album plays in track order.
  // playAlbumFromStart does not change the shuffle setting.
  playerModel.setShuffle(false)
  playQueue(
    playerModel = playerModel,
    songs = state.songs.filter { it.isPlayable },
    urlFor = albumPageModel::artworkUrl,
    contextName = state.album?.title,
    contextId = state.album?.id,
  )
}

private fun playAlbumFromStart(
  playerModel: PlayerViewModel,
  albumPageModel: AlbumPageViewModel,
  state: AlbumPageUiState,
) {
  // Uses the same playable-only queue without a start index, but passes prepareOnly = true, unlike
  // playAlbumInOrder.
  playQueue(
    playerModel = playerModel,
    songs = state.songs.filter { it.isPlayable },
    urlFor = albumPageModel::artworkUrl,
    contextName = state.album?.title,
    contextId = state.album?.id,
    prepareOnly = true,
  )
}

private fun showAlbumCover(
  state: AlbumPageUiState,
  albumPageModel: AlbumPageViewModel,
  viewedCover: MutableState<ViewedCover?>,
) {
  // Does nothing while the album is not loaded. The image URL is null when the album has no cover
  // path, and the artist text is null when no artist is attached.
  state.album?.let { album ->
    viewedCover.value =
      ViewedCover(
        imageUrl = album.coverPath?.let(albumPageModel::artworkUrl),
        title = album.title,
        artistText = album.artist?.artistName,
      )
  }
}

private fun showAlbumStory(
  state: AlbumPageUiState,
  storySubject: MutableState<StorySubject?>,
) {
  // Runs only when an album is loaded; otherwise storySubject keeps whatever value it already had.
  state.album?.let { album ->
    storySubject.value = storyFor(album)
  }
}

private fun openSongMenuFromAlbum(
  songMenuModel: SongMenuViewModel,
  state: AlbumPageUiState,
  song: SongWithArtist,
) {
  // The liked flag is read from the state's likedSongIds at the moment of the tap, not from the
  // song itself.
  val liked = song.id in state.likedSongIds
  songMenuModel.open(song = song, isLiked = liked)
}

private fun openLinkFromAlbum(context: Context, url: String) {
  openExternalLink(context, url)
}

private fun goBackFromLink(navigationModel: NavigationViewModel) {
  navigationModel.back()
}

private fun closeAlbumSheet(showAlbumSheet: MutableState<Boolean>) {
  showAlbumSheet.value = false
}

private fun startAlbumEditing(
  albumsModel: ArtistAlbumsViewModel,
  navigationModel: NavigationViewModel,
  album: Album,
) {
  // startEditing is called before the editor destination is pushed, so the album to edit is
  // already set on the view model when the editor is opened.
  albumsModel.startEditing(album)
  navigationModel.push(Destination.AlbumEditor)
}

private fun openAlbum(navigationModel: NavigationViewModel, album: Album) {
  navigationModel.openAlbum(album.id)
}

private fun deleteAlbum(
  albumsModel: ArtistAlbumsViewModel,
  songsModel: MySongsViewModel,
  artistPageModel: ArtistPageViewModel,
  album: Album,
) {
  // The callback refreshes both the song list and the artist page. This path does not navigate
  // away.
  albumsModel.delete(album) {
    songsModel.refreshAfterAlbumEdit(artistPageModel)
  }
}

/**
 * Refreshes this song model first and then the artist page.
 */
private fun MySongsViewModel.refreshAfterAlbumEdit(artistPageModel: ArtistPageViewModel) {
  refresh()
  artistPageModel.refresh()
}

private fun goBackFromAlbumDetail(navigationModel: NavigationViewModel) {
  navigationModel.back()
}

private fun setSongAlbum(
  albumsModel: ArtistAlbumsViewModel,
  songsModel: MySongsViewModel,
  state: AlbumEditorUiState,
  song: Song,
  checked: Boolean,
) {
  // A checked box assigns the song to the album being edited, and an unchecked box passes a null
  // album id. If no album is being edited, a checked box also passes null.
  albumsModel.setSongAlbum(
    song = song,
    albumId = if (checked) state.editing?.id else null,
    onDone = songsModel::refresh,
  )
}

private fun reorderAlbumTracks(
  state: AlbumEditorUiState,
  albumsModel: ArtistAlbumsViewModel,
  songsModel: MySongsViewModel,
  ids: List<String>,
) {
  // Ignored when no album is in the editing state. ids is the new track order, passed as a list of
  // song ids.
  state.editing?.let { album ->
    albumsModel.reorderTracks(album.id, ids, songsModel::refresh)
  }
}

private fun deleteAlbumAndGoBack(
  albumsModel: ArtistAlbumsViewModel,
  navigationModel: NavigationViewModel,
  songsModel: MySongsViewModel,
  artistPageModel: ArtistPageViewModel,
  album: Album,
) {
  // back() is called right after the delete is requested, not inside the callback. Navigation
  // therefore does not wait for the refresh.
  albumsModel.delete(album) {
    songsModel.refreshAfterAlbumDelete(artistPageModel)
  }
  navigationModel.back()
}

/**
 * Performs the same refresh steps as refreshAfterAlbumEdit: the song model first, then the artist
 * page.
 */
private fun MySongsViewModel.refreshAfterAlbumDelete(artistPageModel: ArtistPageViewModel) {
  refresh()
  artistPageModel.refresh()
}

private fun goBackFromAlbumEditor(navigationModel: NavigationViewModel) {
  navigationModel.back()
}

private fun openFeatureSearchEdit(
  featureSearchModel: FeatureSearchViewModel,
  value: String,
) {
  // Opens the feature search under the "edit" slot, with the field's current text as the query.
  featureSearchModel.open(slot = "edit", query = value)
}

private fun openLyricsEditor(
  editSongState: EditSongUiState,
  navigationModel: NavigationViewModel,
) {
  // Does nothing until the song being edited has loaded. The song title is passed along with its
  // id.
  editSongState.song?.let { song ->
    navigationModel.push(Destination.EditLyrics(songId = song.id, title = song.title))
  }
}

private fun goBackFromLyrics(navigationModel: NavigationViewModel) {
  navigationModel.back()
}

private fun goBackFromSongEdit(navigationModel: NavigationViewModel) {
  navigationModel.back()
}

private fun playLikedSong(
  likedModel: LibraryViewModel,
  playerModel: PlayerViewModel,
  state: LibraryUiState,
  song: SongWithArtist,
) {
  // The queue is the visible liked list, so the start index matches the row the user sees. A song
  // missing from that list gives indexOfFirst a result of -1.
  val queue = state.visibleLikedSongs
  playQueue(
    playerModel = playerModel,
    songs = queue,
    urlFor = likedModel::artworkUrl,
    startIndex = state.visibleLikedSongs.indexOfFirst { it.id == song.id },
    contextName = "Liked songs",
  )
}

private fun playLikedSongs(
  playerModel: PlayerViewModel,
  likedModel: LibraryViewModel,
  state: LibraryUiState,
) {
  // No start index is given, so playQueue's default start applies.
  playQueue(
    playerModel = playerModel,
    songs = state.visibleLikedSongs,
    urlFor = likedModel::artworkUrl,
    contextName = "Liked songs",
  )
}

private fun openLikedSongMenu(
  songMenuModel: SongMenuViewModel,
  state: LibraryUiState,
  song: SongWithArtist,
) {
  songMenuModel.open(song = song, isLiked = song.id in state.likedSongIds)
}

private fun goBackFromLiked(navigationModel: NavigationViewModel) {
  navigationModel.back()
}

private fun playHistorySong(
  historyModel: LibraryViewModel,
  playerModel: PlayerViewModel,
  state: LibraryUiState,
  song: SongWithArtist,
) {
  // Works like playLikedSong, but uses the recently played list as both the queue and the search
  // space for the start index.
  val queue = state.recentlyPlayed
  playQueue(
    playerModel = playerModel,
    songs = queue,
    urlFor = historyModel::artworkUrl,
    startIndex = state.recentlyPlayed.indexOfFirst { it.id == song.id },
    contextName = "Listening history",
  )
}

private fun playHistory(
  playerModel: PlayerViewModel,
  historyModel: LibraryViewModel,
  state: LibraryUiState,
) {
  playQueue(
    playerModel = playerModel,
    songs = state.recentlyPlayed,
    urlFor = historyModel::artworkUrl,
    contextName = "Listening history",
  )
}

private fun openHistorySongMenu(
  songMenuModel: SongMenuViewModel,
  state: LibraryUiState,
  song: SongWithArtist,
) {
  songMenuModel.open(song = song, isLiked = song.id in state.likedSongIds)
}

private fun goBackFromHistory(navigationModel: NavigationViewModel) {
  navigationModel.back()
}

private fun openPlaylist(navigationModel: NavigationViewModel, playlist: Playlist) {
  navigationModel.push(Destination.PlaylistPage(playlist.id))
}

private fun goBackFromPlaylist(navigationModel: NavigationViewModel) {
  navigationModel.back()
}

/**
 * When targetState is true, the new content slides up from 1/7 of its height over 260 ms while
 * fading in over 200 ms, and the old content fades out over 160 ms. For a 700 px tall panel, the
 * slide starts 100 px lower. When false, the new content fades in over 180 ms while the old
 * content slides down by 1/7 and fades out.
 */
private fun AnimatedContentTransitionScope<Boolean>.albumContentTransform(): ContentTransform =
  if (targetState) {
    (
      slideInVertically(
        animationSpec = tween(durationMillis = 260, easing = FastOutSlowInEasing),
      ) { fullHeight -> fullHeight / 7 } +
        fadeIn(animationSpec = tween(durationMillis = 200))
    ) togetherWith fadeOut(animationSpec = tween(durationMillis = 160))
  } else {
    (
      fadeIn(animationSpec = tween(durationMillis = 180)) togetherWith
        (
          slideOutVertically(
            animationSpec = tween(durationMillis = 220),
          ) { fullHeight -> fullHeight / 7 } +
            fadeOut(animationSpec = tween(durationMillis = 180))
          )
      ).apply {
      // A target z-index of -1 draws the incoming content beneath the outgoing content, so the
      // downward slide stays visible on top.
      targetContentZIndex = -1f
    }
  }
