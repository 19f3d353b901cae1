/*
 * Shows the song menu sheet for the signed-in screen. On each composition it reads the menu state,
 * and it emits nothing unless the menu is open. When the menu is open, it wraps ViewModel method
 * references and top-level helper functions into lambdas. These are cached with remember and keyed
 * on the values each lambda captures. Two of the callbacks, share-link and report, are null when
 * they don't apply to the current song. Everything is handed to SongMenuSheet in a single call.
 */
package com.torrador.app

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.torrador.app.browse.BrowseViewModel
import com.torrador.app.library.LibraryViewModel
import com.torrador.app.messaging.ChatUiState
import com.torrador.app.messaging.ChatViewModel
import com.torrador.app.messaging.ConversationSummary
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.report.ReportViewModel
import com.torrador.app.share.SharedLinks
import com.torrador.app.song.SongMenuUiState
import com.torrador.app.song.SongMenuViewModel
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.ui.song.SongMenuSheet

// Song menu of the signed-in screen: while the menu is open, builds the remembered
// menu actions and passes them to SongMenuSheet.
@Composable
private fun signedInAppContent(
    browseViewModel: BrowseViewModel,
    songMenuViewModel: SongMenuViewModel,
    chatViewModel: ChatViewModel,
    navigationViewModel: NavigationViewModel,
    playerViewModel: PlayerViewModel,
    songMenuUiState: State<SongMenuUiState>,
    libraryViewModel: LibraryViewModel,
    context: Context,
    showShareDialog: MutableState<Boolean>,
    currentUserId: String?,
    reportViewModel: ReportViewModel,
    chatUiState: State<ChatUiState>,
    showCollectionPicker: MutableState<Boolean>,
) {
// Keep ViewModel state and actions stable across recompositions.
        val songMenuState = songMenuUiState.value
        // While the menu is closed these remember slots leave the composition, so every cached
        // lambda is rebuilt the next time the menu opens.
        if (songMenuState.isOpen) {
            // The song can be null even while the menu is open, and several helpers below receive
            // it as a nullable value.
            val song = songMenuState.song
            // A bound method reference captures the ViewModel instance, so keying on that instance
            // produces a fresh reference if a different ViewModel is supplied. Favorites go
            // through browseViewModel, while the other plain actions go through songMenuViewModel.
            val onToggleFavorite = remember(browseViewModel) { browseViewModel::toggleFavorite }
            val onToggleBlacklist = remember(songMenuViewModel) { songMenuViewModel::toggleBlacklist }
            val onClearQueue = remember(songMenuViewModel) { songMenuViewModel::clearQueue }
            val onRemoveFromQueue = remember(songMenuViewModel) { songMenuViewModel::removeFromQueue }
            val onCommentsChanged = remember(songMenuViewModel) { songMenuViewModel::commentsChanged }
            val onAddComment = remember(songMenuViewModel) { songMenuViewModel::addComment }
            val onCommentVisibility = remember(songMenuViewModel) { songMenuViewModel::toggleCommentVisibility }
            val onDeleteComment = remember(songMenuViewModel) { songMenuViewModel::deleteComment }
            val onHideDisturb = remember(songMenuViewModel) { songMenuViewModel::hideTracksWithDisturbingTags }
            val onNewMessageText = remember(songMenuViewModel) { songMenuViewModel::newMessageText }

            // Only songs that have a shared link get the share-link entry.
            val shareableSong =
                when {
                    // The shared-link lookup runs on every composition. A null song, or a song
                    // whose id has no link, falls to the null branch.
                    song != null && SharedLinks.forSong(song.id) != null -> song
                    else -> null
                }
            val onOpenShareDialog =
                if (shareableSong == null) {
                    // Passing null as onShareClientLink tells SongMenuSheet there is no share-link
                    // action for this song.
                    null
                } else {
                    // Keying on shareableSong means that switching to a different shareable song
                    // creates a new lambda capturing that song. The cast fixes the lambda's type
                    // as () -> Unit.
                    remember(shareableSong, songMenuViewModel) {
                        { openSongShareDialog(shareableSong, songMenuViewModel, showShareDialog) } as () -> Unit
                    }
                }

            // Reporting is offered for songs whose artist is not the signed-in user.
            val reportableSong = song?.takeIf { currentUserId == null || it.artist?.userId != currentUserId }
            // For example, with no signed-in user, every song is reportable. With user u1 and an
            // artist whose userId is u1, the result is null. If the artist is null, its userId is
            // null, which differs from u1, so the song is reportable.
            val onReport =
                if (reportableSong == null) {
                    null
                } else {
                    remember(songMenuViewModel, navigationViewModel, reportViewModel, reportableSong, browseViewModel) {
                        {
                            // The lambda captures reportableSong, which the takeIf above
                            // guarantees is non-null.
                            reportSong(songMenuViewModel, navigationViewModel, reportViewModel, reportableSong, browseViewModel)
                        } as () -> Unit
                    }
                }

            // Only accepted conversations can receive the song.
            val conversations = chatUiState.value.primary.filter { it.conversation.accepted }
            // Reading chatUiState.value above ties this composable to the chat state, so the
            // filtered conversation list is recomputed whenever the chat state changes.
            val onNewMessage = remember(chatViewModel) { chatViewModel::startNewMessage }
            val onSendMessageFilter = remember(songMenuViewModel) { songMenuViewModel::sendMessageFilter }
            val onIncludeArtistFilter = remember(songMenuViewModel) { songMenuViewModel::includeArtistFilter }

            // The tag is supplied by the sheet at call time, so this lambda does not need the song
            // as a key.
            val onSongTagValue: (String) -> Unit = remember(songMenuViewModel, navigationViewModel, browseViewModel) { { tag -> navigateToSongTag(songMenuViewModel, navigationViewModel, browseViewModel, tag) } }
            // The lambda is keyed on song, so opening the menu for another song replaces it.
            // Otherwise it would keep acting on the old song.
            val onPlayNextValue: () -> Unit = remember(songMenuViewModel, song, playerViewModel, browseViewModel) { { playSongNext(songMenuViewModel, song, playerViewModel, browseViewModel) } }
            val onQueueLastValue: () -> Unit = remember(songMenuViewModel, song, playerViewModel, browseViewModel) { { queueSongLast(songMenuViewModel, song, playerViewModel, browseViewModel) } }
            // The key is the State holder itself, not its value. The helper receives the holder
            // and can read the current menu state when the lambda runs.
            val onAddToQueueValue: () -> Unit = remember(song, browseViewModel, songMenuViewModel, songMenuUiState) { { addSongToQueue(song, browseViewModel, songMenuViewModel, songMenuUiState) } }
            // The sheet passes its own onAdded callback through to addSongToPlaylist. No song is
            // captured here.
            val onAddToPlaylistValue: (() -> Unit) -> Unit = remember(songMenuViewModel, libraryViewModel) { { onAdded -> addSongToPlaylist(songMenuViewModel, libraryViewModel, onAdded) } }
            val onOpenArtistValue: () -> Unit = remember(song, songMenuViewModel, navigationViewModel) { { openSongArtist(song, songMenuViewModel, navigationViewModel) } }
            val onShareValue: () -> Unit = remember(song, context, songMenuViewModel) { { shareSong(song, songMenuViewModel, context) } }
            // The summary comes from the accepted conversations list that is handed to the sheet
            // below.
            val onSendToConversationValue: (ConversationSummary) -> Unit = remember(songMenuViewModel) { { summary -> sendSongToConversation(songMenuViewModel, summary) } }
            val onCopyLinkValue: () -> Unit = remember(song, context) { { copySongLink(song, context) } }
            val onSendMessageValue: (String) -> Unit = remember(song, context, songMenuViewModel) { { message -> sendSongMessage(song, songMenuViewModel, context, message) } }
            // The MutableState holder for the collection picker is passed in rather than used as a
            // key, so the helper can set it through the holder.
            val onPickCollectionValue: () -> Unit = remember(song, songMenuViewModel) { { pickSongCollection(song, songMenuViewModel, showCollectionPicker) } }
            // Like the add-to-queue action, this passes the songMenuUiState holder rather than a
            // snapshot of its value.
            val onShowDetailsValue: () -> Unit = remember(songMenuViewModel, navigationViewModel, songMenuUiState) { { showSongMenuDetails(songMenuViewModel, navigationViewModel, songMenuUiState) } }

            // onShareClientLink and onReport may be null here. All other callbacks are always
            // non-null.
            SongMenuSheet(
                state = songMenuState,
                onSongTagChosen = onSongTagValue,
                onToggleFavorite = onToggleFavorite,
                onToggleBlacklist = onToggleBlacklist,
                onPlayNext = onPlayNextValue,
                onQueueLast = onQueueLastValue,
                onAddToQueue = onAddToQueueValue,
                onClearQueue = onClearQueue,
                onRemoveFromQueue = onRemoveFromQueue,
                onCommentsChanged = onCommentsChanged,
                onAddComment = onAddComment,
                onCommentVisibility = onCommentVisibility,
                onDeleteComment = onDeleteComment,
                onHideDisturb = onHideDisturb,
                onAddToPlaylist = onAddToPlaylistValue,
                onOpenArtist = onOpenArtistValue,
                onShare = onShareValue,
                conversations = conversations,
                onNewMessage = onNewMessage,
                onSendMessageFilter = onSendMessageFilter,
                onIncludeArtistFilter = onIncludeArtistFilter,
                onSendToConversation = onSendToConversationValue,
                onNewMessageText = onNewMessageText,
                onCopyLink = onCopyLinkValue,
                onSendMessage = onSendMessageValue,
                onAddToCollection = onPickCollectionValue,
                onShareClientLink = onOpenShareDialog,
                onReport = onReport,
                onShowDetails = onShowDetailsValue,
            )
        }
}
