package com.torrador.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.torrador.app.artist.ArtistPageViewModel
import com.torrador.app.library.LibraryViewModel
import com.torrador.app.messaging.ChatViewModel
import com.torrador.app.messaging.MessagesViewModel
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.song.MySongsViewModel
import com.torrador.app.ui.messages.ChatScreen
import com.torrador.app.ui.navigation.NavigationViewModel

// Collects chat and playback state and wires the chat screen's callbacks to the view models.
@Composable
private fun ChatDestination(
    chatViewModel: ChatViewModel,
    messagesViewModel: MessagesViewModel,
    ownPageViewModel: ArtistPageViewModel,
    songsViewModel: MySongsViewModel,
    libraryViewModel: LibraryViewModel,
    playerViewModel: PlayerViewModel,
    navigation: NavigationViewModel,
) {
    // Each new chat state recomposes ChatScreen with the latest snapshot.
    val chatUiState by chatViewModel.uiState.collectAsState()
    // The highlighted song and the play/pause state both come from this one collected state, so
    // they change together.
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
        onDecline = { chatViewModel.decline { navigation.back() } },
        onSongToggle = { songId, favorite ->
            chatViewModel.onSongToggle(songId, favorite, ownPageViewModel, songsViewModel)
        },
        onPlaylistToggle = { playlistId, add ->
            chatViewModel.onPlaylistToggle(playlistId, add, libraryViewModel)
        },
        onOpenPlaylist = { playlistId -> navigation.openPlaylist(playlistId) },
        onOpenMessages = { chatViewModel.openMessages { navigation.openMessages() } },
        onBlock = { done ->
            chatViewModel.block { blocked ->
                if (blocked) {
                    // Only a successful block refreshes the message list and leaves the chat; a
                    // failed block keeps the user on this screen.
                    messagesViewModel.refresh()
                    navigation.back()
                }
                // Runs whether or not the block succeeded, so the caller's done callback is
                // invoked each time the block attempt reports back.
                done()
            }
        },
        onShareSong = { shared -> playerViewModel.shareSong(shared, chatViewModel, navigation) },
        onLeaveChat = { messagesViewModel.leaveChat { navigation.back() } },
    )
}
