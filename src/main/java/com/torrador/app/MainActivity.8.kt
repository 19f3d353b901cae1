/*
 * Private composables that draw the comments panel and the lyrics overlay on top of the player.
 * Each one reads the current playback position through WithPosition and passes it to its screen.
 * Each one passes the screen's user actions on to the view models. Closing either view clears a
 * shared MutableState flag, nowPlayingExpanded or lyricsExpanded, that the caller owns.
 */
package com.torrador.app

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.torrador.app.lyrics.Lyrics
import com.torrador.app.notifications.NotificationsViewModel
import com.torrador.app.playback.NowPlayingUiState
import com.torrador.app.playback.NowPlayingViewModel
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.profile.ProfileUiState
import com.torrador.app.profile.ProfileViewModel
import com.torrador.app.report.ReportUiState
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.ui.player.CommentsScreen
import com.torrador.app.ui.player.LyricsScreen

/**
 * The State values are read inside the WithPosition block, so each run of that block takes fresh
 * now-playing and profile snapshots along with the position.
 */
@Composable
private fun CommentsPanel(
    songId: String,
    nowPlayingViewModel: NowPlayingViewModel,
    profileViewModel: ProfileViewModel,
    notificationsViewModel: NotificationsViewModel,
    navigationViewModel: NavigationViewModel,
    playerViewModel: PlayerViewModel,
    nowPlayingState: State<NowPlayingUiState>,
    profileState: State<ProfileUiState>,
    nowPlayingExpanded: MutableState<Boolean>,
) {
    WithPosition(playerViewModel) { position ->
        val nowPlaying = nowPlayingState.value
        val profile = profileState.value.profile
        // Stays null when there is no profile or no avatar path, so avatarUrl is only called with
        // a non-null path.
        val ownAvatar = profile?.avatarPath?.let(profileViewModel::avatarUrl)
        val ownSong = nowPlaying.isOwnSong
        CommentsScreen(
            state = nowPlaying,
            songId = songId,
            ownAvatarUrl = ownAvatar,
            positionMs = position,
            onAddComment = nowPlayingViewModel::updateCommentInput,
            ownSong = ownSong,
            onReply = nowPlayingViewModel::beginReply,
            onSubmit = { parentId -> nowPlayingViewModel.postComment(parentId) },
            onLike = nowPlayingViewModel::toggleLike,
            onLoadMore = nowPlayingViewModel::loadMoreComments,
            onDelete = nowPlayingViewModel::deleteComment,
            onPin = nowPlayingViewModel::togglePin,
            onOpenProfile = { userId ->
                notificationsViewModel.openActor(userId) { artistId ->
                    nowPlayingExpanded.value = false
                    // Inside the callback that openActor gets, the expanded flag is cleared first,
                    // then now-playing is closed, and only then is the artist opened.
                    navigationViewModel.closeNowPlaying()
                    navigationViewModel.openArtist(artistId)
                }
            },
            onSeekAt = playerViewModel::seekTo,
            onStartTour = { nowPlayingExpanded.value = false; navigationViewModel.openNowPlaying() },
            onDismiss = { nowPlayingExpanded.value = false },
            modifier = Modifier.fillMaxSize().blockTouchesBelow(),
        )
    }
}

// Slide the lyrics overlay in and out by a fifth of its height.
private fun lyricsEnterOffset(fullHeight: Int): Int = fullHeight / 5

/**
 * Integer division, so a height of 800 gives 160 and a height of 799 gives 159.
 */
private fun lyricsExitOffset(fullHeight: Int): Int = fullHeight / 5

/**
 * Declared on AnimatedVisibilityScope, so it can only be called from inside an AnimatedVisibility
 * content block.
 */
@Composable
private fun AnimatedVisibilityScope.LyricsOverlay(
    lyrics: Lyrics?,
    playerViewModel: PlayerViewModel,
    nowPlayingState: State<NowPlayingUiState>,
    lyricsExpanded: MutableState<Boolean>,
) {
    // With no lyrics, nothing is drawn and WithPosition is never entered.
    lyrics ?: return
    WithPosition(playerViewModel) { position ->
        val state = nowPlayingState.value
        // Seeking by tapping a line is offered only for synced lyrics; unsynced lyrics get a null
        // onSeekAt.
        LyricsScreen(
            lyrics = lyrics,
            songTitle = state.song?.title.orEmpty(),
            artistName = state.artistName,
            artworkUrl = state.artworkUrl,
            positionMs = position,
            onSeekAt = if (lyrics.isSynced) playerViewModel::seekTo else null,
            onClose = { lyricsExpanded.value = false },
            modifier = Modifier.fillMaxSize().blockTouchesBelow(),
        )
    }
}

/**
 * Returns the snapshot held at the moment of the call, not a live reference.
 */
private fun reportUiState(state: MutableState<ReportUiState>): ReportUiState = state.value
