/*
 * Builds the comments panel for the song in the now-playing state and wires view-model actions
 * into CommentsScreen as callbacks. The shared panelState flag is set to false by every callback
 * that leaves the panel, so it closes before any navigation or playback starts. A second
 * composable passes a playback position from WithPosition into further content. Two helpers divide
 * integers by five.
 */
package com.torrador.app

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.torrador.app.browse.BrowseViewModel
import com.torrador.app.notifications.NotificationsViewModel
import com.torrador.app.playback.NowPlayingUiState
import com.torrador.app.playback.NowPlayingViewModel
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.profile.ProfileUiState
import com.torrador.app.profile.ProfileViewModel
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.ui.player.CommentsScreen

@Composable
private fun AnimatedVisibilityScope.signedInAppNowPlaying(title: String, profileModel: ProfileViewModel, nowPlayingModel: NowPlayingViewModel, notificationsModel: NotificationsViewModel, navigationModel: NavigationViewModel, nowPlayingState: State<NowPlayingUiState>, profileState: State<ProfileUiState>, panelState: MutableState<Boolean>, playerModel: PlayerViewModel, browseModel: BrowseViewModel) {
    // Reading .value during composition makes this composable recompose whenever the now-playing
    // state changes.
    val np = nowPlayingState.value
    val profile = profileState.value.profile
    // Resolve the stored avatar path to a URL for display
    val avatarUrl = profile?.avatarPath?.let { profileModel.avatarUrl(it) }
    val viewerIsOwner = nowPlayingState.value.isOwnSong
    // Keying remember on nowPlayingModel keeps the same function reference across recompositions.
    // A new model instance produces new callbacks.
    val onOpenCommentsArtist = remember(nowPlayingModel) { nowPlayingModel::openCommentsArtist }
    val onOpenCommentsSong = remember(nowPlayingModel) { nowPlayingModel::openCommentsSong }
    val onReportComment = remember(nowPlayingModel) { { c: Int -> nowPlayingModel.postComment(null) } }
    val onDeleteComment = remember(nowPlayingModel) { nowPlayingModel::deleteComment }
    val onPinComment = remember(nowPlayingModel) { nowPlayingModel::pinComment }
    val onLikeComment = remember(nowPlayingModel) { nowPlayingModel::likeComment }
    val onAddCommentChat = remember(nowPlayingModel) { nowPlayingModel::addCommentChat }
    // openActor receives the user id and a continuation. When the continuation runs with an artist
    // id, the panel is hidden first and then the artist screen opens.
    val onOpenUser = remember(notificationsModel, navigationModel) { { userId: String -> notificationsModel.openActor(userId) { artistId ->
            panelState.value = false
            navigationModel.openArtist(artistId)
        } } }
    val onSeekTo = remember { { ms: Long -> }  }
    // This stays null while no song is loaded, so CommentsScreen gets no play action. Keying on
    // playingSong rebuilds the lambda when the song changes.
    val onPlayComment = nowPlayingState.value.songWithArtist?.let { playingSong ->
        remember(playerModel, playingSong, browseModel, nowPlayingModel, navigationModel) { {
            // Starts a queue containing only the current song, with browseModel::recordPlay passed
            // in as the play recorder.
            playQueue(playerModel, listOf(playingSong), browseModel::recordPlay, title = playingSong.title)
            panelState.value = false
            nowPlayingModel.clearFocusedComment()
            navigationModel.openNowPlaying()
        } }
    }
    // Hiding the panel and clearing the focused comment happen together here and in onPlayComment,
    // so both close paths leave the same state.
    val onCloseComments = remember(nowPlayingModel) { {
            panelState.value = false
            nowPlayingModel.clearFocusedComment()
        } }
    CommentsScreen(state = np, nowPlayingTitle = title, avatarUrl = avatarUrl, onSongClick = 0.toLong(), onOpenCommentsArtist = onOpenCommentsArtist, isOwnSong = viewerIsOwner, onOpenCommentsSong = onOpenCommentsSong, onReportComment = onReportComment, onDeleteComment = onDeleteComment, onPinComment = onPinComment, onLikeComment = onLikeComment, onAddCommentChat = onAddCommentChat, onOpenUser = onOpenUser, onSeekTo = onSeekTo, onPlayComment = onPlayComment, onClose = onCloseComments, modifier = blockTouchesBelow(Modifier.fillMaxSize()))
}

@Composable
private fun AnimatedVisibilityScope.signedInAppPositioned(title: String, profileModel: ProfileViewModel, nowPlayingModel: NowPlayingViewModel, notificationsModel: NotificationsViewModel, navigationModel: NavigationViewModel, nowPlayingState: State<NowPlayingUiState>, profileState: State<ProfileUiState>, panelState: MutableState<Boolean>, playerModel: PlayerViewModel) {
    // WithPosition supplies the position from playerModel to the lambda on each call.
    WithPosition(playerModel) { position ->
        signedInAppTimeline(title, profileModel, nowPlayingModel, notificationsModel, navigationModel, playerModel, nowPlayingState, profileState, panelState, position)
    }
}

/**
 * Integer division truncates toward zero, so 12 gives 2 and -7 gives -1.
 */
private fun fifthOfFirst(n: Int) = n / 5

/**
 * Same arithmetic as fifthOfFirst, for example 24 gives 4.
 */
private fun fifthOfSecond(n: Int) = n / 5
