/*
 * Turns the signed-in playlist view models and observed states into a screen, choosing which one
 * by the inviting flag the caller supplies. Playlist, playback, likes and title data arrive as
 * State holders and are read through the current* helpers while this composable runs, so the
 * screens receive the values read rather than the holders. User actions flow back out in two ways.
 * Actions with a single target are method references bound to the view model instances passed in.
 * Actions that span several view models or need the playlist state are lambdas that hand those
 * objects to top-level helpers when the action fires.
 */
package com.torrador.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.torrador.app.library.LibraryViewModel
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.playlist.PlaylistUiState
import com.torrador.app.playlist.PlaylistViewModel
import com.torrador.app.song.SongMenuViewModel
import com.torrador.app.ui.library.InviteCollaboratorsScreen
import com.torrador.app.ui.library.PlaylistPageScreen
import com.torrador.app.ui.navigation.NavigationViewModel

// Content of the signed-in playlist AnimatedContent: the invite-collaborators screen while
// inviting, otherwise the playlist page, with their callbacks wired to the view models.
@Composable
internal fun SignedInAppPlaylistContent(
    playlistViewModel: PlaylistViewModel,
    playlistState: State<PlaylistUiState>,
    playerViewModel: PlayerViewModel,
    libraryViewModel: LibraryViewModel,
    navigationViewModel: NavigationViewModel,
    songMenuViewModel: SongMenuViewModel,
    likesState: State<*>,
    playlistId: String,
    nowPlayingState: State<*>,
    nowPlayingTitleState: State<String>,
    isShowingPlaylistOptions: MutableState<Boolean>,
    animatedContentScope: AnimatedContentScope,
    inviting: Boolean,
) {
    // The flag is a plain Boolean parameter, so the branch changes only when the caller recomposes
    // this function with a new value. Both branches build their request from the same
    // playlistState through currentPlaylistState.
    if (inviting) {
        // onFinish is a lambda rather than a method reference because finishing needs both the
        // view model and the playlistState holder. The holder itself is captured, so
        // finishInvitingCollaborators receives the live holder when the user finishes rather than
        // a value read during composition. The remaining callbacks go straight to
        // playlistViewModel.
        InviteCollaboratorsScreen(
            request = currentPlaylistState(playlistState),
            onSendRequest = playlistViewModel::createCollaboratorInvite,
            onKeepClosedInvite = playlistViewModel::saveClosedCollaboratorInvite,
            onUpdateClosedInvite = playlistViewModel::updateClosedCollaboratorInvite,
            onFinish = {
                finishInvitingCollaborators(playlistViewModel, playlistState)
            },
            onFindReciprocalPlaylist = playlistViewModel::findReciprocalPlaylistForInviting,
            onAcceptIncomingRequest = playlistViewModel::acceptIncomingCollaboratorInvite,
        )
    } else {
        // nowPlayingState is read twice through currentPlaybackState, once for songId and once for
        // showsPause, and likesState is read once for likedSongIds. Lambdas such as onSongClick,
        // onAddToQueue and onLeavePlaylist pass several view models, the playlistState holder or
        // playlistId to helpers, because those actions involve more than one owner.
        // isShowingPlaylistOptions goes to showPlaylistOptions as a MutableState, which is a
        // writable holder, and onBack wraps navigateBack so that the screen passes it no
        // arguments.
        PlaylistPageScreen(
            request = currentPlaylistState(playlistState),
            onClose = playlistViewModel::closePlaylist,
            currentSongId = currentPlaybackState(nowPlayingState).songId,
            currentSongShowsPause = currentPlaybackState(nowPlayingState).showsPause,
            currentSongTitle = currentSongTitle(nowPlayingTitleState),
            onTogglePause = playerViewModel::togglePause,
            onDelete = libraryViewModel::deletePlaylist,
            onToggleSongLike = playlistViewModel::toggleSongLike,
            onSaveInviteRequest = playlistViewModel::saveCollaboratorInviteRequest,
            likedSongIds = currentLikesState(likesState).likedSongIds,
            onSongClick = { song ->
                playSongFromPlaylist(libraryViewModel, playerViewModel, playlistState, song)
            },
            onPlayPlaylist = {
                playPlaylist(playerViewModel, libraryViewModel, playlistState)
            },
            onShufflePlaylist = {
                shufflePlaylist(playerViewModel, libraryViewModel, playlistState)
            },
            onSaveToLibrary = libraryViewModel::savePlaylist,
            onOpenSongMenu = { song ->
                openSongMenu(songMenuViewModel, likesState, song)
            },
            onNavigate = navigationViewModel::navigate,
            onStartInvite = playlistViewModel::startInviting,
            onInvitingCollaborators = playlistViewModel::setInvitingCollaborators,
            onAddToQueue = { song ->
                addSongToQueue(libraryViewModel, playerViewModel, playlistState, song)
            },
            onCollaboratorClick = { collaboratorId ->
                openCollaborator(playlistViewModel, navigationViewModel, collaboratorId)
            },
            onRemoveCollaborator = playlistViewModel::removeCollaborator,
            onRenewClosedInvite = playlistViewModel::renewClosedInvite,
            onDestroyClosedInvite = playlistViewModel::destroyClosedInvite,
            onNukeMarks = playlistViewModel::nukeMarks,
            onRefresh = playlistViewModel::refresh,
            onLeavePlaylist = {
                leavePlaylist(playlistId, libraryViewModel, navigationViewModel, playlistViewModel)
            },
            onCancelInvite = playlistViewModel::cancelInvite,
            onEditPotentialBlock = playlistViewModel::editPotentialCollaboratorBlock,
            onBlockCollaborator = playlistViewModel::blockCollaborator,
            onForgiveCollaborator = playlistViewModel::forgiveCollaborator,
            onDelayedCommitmentChecked = playlistViewModel::completeSideQuestIfCommitNowChecked,
            onRemovePlaylist = {
                removePlaylist(playlistViewModel, libraryViewModel, navigationViewModel)
            },
            onShowPlaylistOptions = {
                showPlaylistOptions(playlistState, playlistViewModel, isShowingPlaylistOptions)
            },
            onBack = {
                navigateBack(navigationViewModel)
            },
        )
    }
}
