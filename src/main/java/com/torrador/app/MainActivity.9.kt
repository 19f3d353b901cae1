/*
 * Drives the notifications panel and routes what the user taps in it. notificationsPanel shows
 * either the settings screen or the list screen, depending on settingsVisible. It also builds
 * remembered callbacks that forward taps to NotificationsViewModel, NavigationViewModel,
 * NowPlayingViewModel and PlayerViewModel. State is shared through MutableState holders the caller
 * passes in: settingsVisible switches between the two screens, selected holds the chosen
 * notification, and songFocusVisible shows the song focus view. handleBack unwinds these holders
 * in a fixed order before closing the panel, and handleNotificationClick routes a tapped
 * notification by its kind and ids.
 */
package com.torrador.app

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.torrador.app.browse.BrowseViewModel
import com.torrador.app.notifications.AppNotification
import com.torrador.app.notifications.NotificationsUiState
import com.torrador.app.notifications.NotificationsViewModel
import com.torrador.app.playback.NowPlayingViewModel
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.ui.notifications.NotificationSettingsScreen
import com.torrador.app.ui.notifications.NotificationsScreen

/**
 * Returns the held value without clearing it; clearPendingNotification is the separate step that
 * resets it to null.
 */
private fun readPendingNotification(state: MutableState<AppNotification?>): AppNotification? = state.value

private fun clearSelectedNotification(selected: MutableState<AppNotification?>) {
    setSelectedNotification(selected, null)
}

private fun clearPendingNotification(pending: MutableState<AppNotification?>) {
    setPendingNotification(pending, null)
}

// Shows either the notification settings or the notification list.
@Composable
private fun AnimatedVisibilityScope.notificationsPanel(
    viewModel: NotificationsViewModel,
    browseViewModel: BrowseViewModel,
    navViewModel: NavigationViewModel,
    currentUserId: String?,
    nowPlayingViewModel: NowPlayingViewModel,
    ownArtistId: String?,
    playerViewModel: PlayerViewModel,
    songFocusVisible: MutableState<Boolean>,
    notificationsState: State<NotificationsUiState>,
    selected: MutableState<AppNotification?>,
    settingsVisible: MutableState<Boolean>,
) {
    // While the flag is set, settings take over the whole panel; both branches read the same
    // NotificationsUiState, and this branch uses only its settings part.
    if (isSettingsVisible(settingsVisible)) {
        val settings = readNotificationsState(notificationsState).settings
        // Keying remember on viewModel keeps the same bound function reference across
        // recompositions, so the screen gets stable callbacks until the view model instance
        // changes.
        val onPushChanged = remember(viewModel) { viewModel::setPushEnabled }
        val onEmailChanged = remember(viewModel) { viewModel::setEmailEnabled }
        val onTypeChanged = remember(viewModel) { viewModel::setTypeEnabled }
        // Keyed on nothing, so this lambda keeps the settingsVisible holder given on first
        // composition and only ever sets it back to false.
        val hideSettings: () -> Unit = remember { { setSettingsVisible(settingsVisible, false) } }
        NotificationSettingsScreen(
            settings,
            onPushChanged,
            onEmailChanged,
            onTypeChanged,
            hideSettings,
            blockTouchesBelow(
                Modifier
                    .fillMaxSize()
                    .statusBarsPadding()
                    .navigationBarsPadding(),
            ),
        )
    } else {
        val state = readNotificationsState(notificationsState)
        val onFilterSelected = remember(viewModel) { viewModel::selectFilter }
        val artworkUrl = remember(browseViewModel) { browseViewModel::artworkUrl }
        val markRead = remember(viewModel) { viewModel::markRead }
        val showSettings: () -> Unit = remember { { setSettingsVisible(settingsVisible, true) } }
        // The keys cover every captured view model and both ids, so a changed user id or own
        // artist id produces a new lambda.
        val openNotification: (AppNotification) -> Unit =
            remember(
                viewModel,
                navViewModel,
                currentUserId,
                nowPlayingViewModel,
                ownArtistId,
                browseViewModel,
                playerViewModel,
            ) {
                { notification ->
                    viewModel.close()
                    // viewModel.close() runs before the when, so the panel closes even when no id
                    // matches and nothing else opens.
                    val targetSongId = notification.songId
                    val albumId = notification.albumId
                    // Branch order sets priority: a notification with albumId "a" and songId "s"
                    // opens album "a" only; the comment path needs both commentId and songId, and
                    // a songId alone plays the song.
                    when {
                        albumId != null -> navViewModel.openAlbum(albumId)
                        notification.commentId != null && targetSongId != null ->
                            viewModel.openSong(targetSongId) { song ->
                                currentUserId?.let { nowPlayingViewModel.setUser(it) }
                                // The user and own artist id are set before onSongChanged, so both
                                // are already in place when the song changes; a null currentUserId
                                // skips setUser entirely.
                                nowPlayingViewModel.setOwnArtistId(ownArtistId)
                                nowPlayingViewModel.onSongChanged(
                                    song.toSong(),
                                    song.creditLine,
                                    song.artworkPath?.let(browseViewModel::artworkUrl),
                                )
                                // The comment is focused after the song is set, then the song
                                // focus view is shown; this path does not start playback through
                                // playerViewModel.
                                nowPlayingViewModel.focusComment(notification.commentId)
                                setSongFocusVisible(songFocusVisible, true)
                            }
                        // A song without a comment plays as a one-song queue, and only then does
                        // the now-playing screen open.
                        targetSongId != null ->
                            viewModel.openSong(targetSongId) { song ->
                                playQueue(playerViewModel, listOf(song), browseViewModel::artworkUrl)
                                navViewModel.openNowPlaying()
                            }
                    }
                }
            }
        val openActor: (String) -> Unit =
            remember(viewModel, navViewModel) {
                { id ->
                    viewModel.close()
                    // The view model resolves the actor id and hands the result to openArtist; as
                    // with openNotification, the panel is closed first.
                    viewModel.openActor(id, navViewModel::openArtist)
                }
            }
        // Only stores the tapped notification in selected; handleBack clears it before anything
        // else.
        val selectNotification: (AppNotification) -> Unit =
            remember { { notification -> setSelectedNotification(selected, notification) } }
        val onBack = remember(viewModel) { viewModel::close }
        NotificationsScreen(
            state,
            onFilterSelected,
            artworkUrl,
            markRead,
            showSettings,
            openNotification,
            openActor,
            selectNotification,
            onBack,
            blockTouchesBelow(
                Modifier
                    .fillMaxSize()
                    .statusBarsPadding()
                    .navigationBarsPadding(),
            ),
        )
    }
}

// Back closes the open notification first, then the settings, then the panel.
private fun handleBack(
    viewModel: NotificationsViewModel,
    selected: MutableState<AppNotification?>,
    settingsVisible: MutableState<Boolean>,
) {
    // With a notification selected and settings open, the first back clears the selection, the
    // second hides settings, and the third closes the panel.
    when {
        readSelectedNotification(selected) != null ->
            setSelectedNotification(selected, null)
        isSettingsVisible(settingsVisible) ->
            setSettingsVisible(settingsVisible, false)
        else -> viewModel.close()
    }
}

private fun handleNotificationClick(
    viewModel: NotificationsViewModel,
    selected: MutableState<AppNotification?>,
    playerViewModel: PlayerViewModel,
    browseViewModel: BrowseViewModel,
    navViewModel: NavigationViewModel,
    nowPlayingViewModel: NowPlayingViewModel,
    songFocusVisible: MutableState<Boolean>,
    notification: AppNotification,
) {
    val songId = notification.songId
    // Unlike openNotification, this path does not close the panel first and never looks at
    // albumId.
    when {
        // Platform notifications go into selected instead of navigating, even when they carry a
        // song id.
        notification.isFromPlatform() ->
            setSelectedNotification(selected, notification)
        songId != null ->
            viewModel.openSong(songId) { song ->
                playQueue(playerViewModel, listOf(song), browseViewModel::artworkUrl)
                navViewModel.openNowPlaying()
                // Comment focus comes after playback and navigation start, and it sets the same
                // songFocusVisible holder through setCommentPanelVisible.
                val commentId = notification.commentId
                if (commentId != null) {
                    nowPlayingViewModel.focusComment(commentId)
                    setCommentPanelVisible(songFocusVisible, true)
                }
            }
        else -> {
            val actorId = notification.actorId
            // With neither a song id nor an actor id, the click has no effect.
            if (actorId != null) {
                viewModel.openActor(actorId, navViewModel::openArtist)
            }
        }
    }
}
