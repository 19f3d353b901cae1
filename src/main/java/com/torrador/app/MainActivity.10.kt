/*
 * Shows one chat by collecting the chat view model's UI state and the player's steady playback
 * state and handing both to ChatScreen. Each screen action goes to the chat view model, with
 * follow-up refreshes of the message list, own artist page or library, and navigation. Several of
 * these follow-ups run inside lambdas given to the chat view model, so they happen only when it
 * calls them.
 */
package com.torrador.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.torrador.app.artist.ArtistPageViewModel
import com.torrador.app.library.LibraryViewModel
import com.torrador.app.messaging.ChatViewModel
import com.torrador.app.messaging.MessagesViewModel
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.ui.messages.ChatScreen
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.ui.navigation.NavigationViewModel

// Collects chat and playback state and wires the chat screen's callbacks to the view models.
@Composable
internal fun ChatDestination(
    chatViewModel: ChatViewModel,
    messagesViewModel: MessagesViewModel,
    ownPageViewModel: ArtistPageViewModel,
    libraryViewModel: LibraryViewModel,
    playerViewModel: PlayerViewModel,
    navigation: NavigationViewModel,
) {
    // Because of the delegate, onPlaySong reads the latest state when tapped, not the state from
    // when it was composed.
    val chatUiState by chatViewModel.uiState.collectAsState()
    // Provides songId and showsPause so the screen can mark which shared song is playing.
    val playbackState by playerViewModel.steadyPlaybackState.collectAsState()
    ChatScreen(
        state = chatUiState,
        resolveAvatar = chatViewModel::avatarUrl,
        resolveArtwork = chatViewModel::artworkUrl,
        onDraftChange = chatViewModel::onDraftChange,
        onSend = chatViewModel::send,
        onUnblock = chatViewModel::unblock,
        onTrustChange = chatViewModel::setTrustOther,
        nowPlayingSongId = playbackState.songId,
        isPlaying = playbackState.showsPause,
        onDelete = chatViewModel::deleteMessage,
        onAccept = { chatViewModel.accept(messagesViewModel::refresh) },
        onDecline = {
            chatViewModel.decline {
                // Runs only when decline calls back, so the list resync and leaving the chat
                // follow the decline.
                messagesViewModel.syncQuietly()
                navigation.back()
            }
        },
        onPlaySong = { songId ->
            chatUiState.sharedSongs[songId]?.let { shared ->
                playerViewModel.play(shared.toSong(), shared.creditLine, shared.artworkPath?.let(chatViewModel::artworkUrl))
                // Runs only when the id is in sharedSongs, so an unknown id neither plays nor
                // navigates; a null artworkPath gives null artwork.
                navigation.openNowPlaying()
            }
        },
        // The own artist page refreshes whether the collab was accepted or declined.
        onRespondToCollab = { songId, accepted ->
            chatViewModel.respondToCollab(songId, accepted)
            ownPageViewModel.refresh()
        },
        onRespondToPlaylistInvite = { playlistId, accepted ->
            chatViewModel.respondToPlaylistInvite(playlistId, accepted)
            if (accepted) libraryViewModel.refresh()
        },
        onOpenPlaylist = { playlistId -> navigation.push(Destination.PlaylistPage(playlistId)) },
        onOpenProfile = { chatViewModel.openOtherProfile { navigation.openArtist(it) } },
        onBlock = { done ->
            chatViewModel.block { blocked ->
                if (blocked) {
                    // The list refresh and leaving the chat happen only when blocked is true.
                    messagesViewModel.refresh()
                    navigation.back()
                }
                // Called whatever the block result, so the screen's completion always runs.
                done()
            }
        },
        onBack = {
            messagesViewModel.syncQuietly()
            navigation.back()
        },
    )
}
