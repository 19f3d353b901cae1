/*
 * Draws one chat-list row by index, dispatching on the row kind to a pending note, a day separator
 * or a message view. For message rows it reads ChatUiState to decide ownership and to find any
 * song or playlist invite and any shared song data. It then picks a song card, a collab invite
 * card, a playlist invite card or a plain bubble. Callbacks are bound to their message or invite
 * in small callable objects held by remember, keyed on the callback and that data, so a row reuses
 * the same action until either changes.
 */
package com.torrador.app.ui.messages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.torrador.app.messaging.ChatUiState

/**
 * Implements the composable item-content function type itself, so an instance can be passed where
 * a lazy list expects an item lambda taking scope and index.
 */
internal class ChatItemContent(
    private val items: List<ChatRow>,
    private val state: ChatUiState,
    private val onDeleteMessage: (String) -> Unit,
    private val playingSongId: String?,
    private val isPlaying: Boolean,
    private val artworkUrlFor: (String) -> String?,
    private val onPlaySong: (String) -> Unit,
    private val onRespondToCollab: (String, Boolean) -> Unit,
    private val onTrustChange: (Boolean) -> Unit,
    private val onRespondToPlaylistInvite: (String, Boolean) -> Unit,
    private val onOpenPlaylist: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // index must lie within items, or the list lookup throws.
        when (val row = items[index]) {
            ChatRow.Pending -> PendingNote(otherUsername = state.other?.username)

            is ChatRow.Day -> DaySeparator(label = row.label)

            is ChatRow.Item -> {
                val message = row.message
                val isMine = message.senderId == state.viewerId
                val invite = message.songId?.let { state.invites[it] }
                val playlistInvite = message.playlistId?.let { state.playlistInvites[it] }
                // Only the viewer's own non-invite messages get a delete action; for anything else
                // it is null, so the card or bubble shows no delete.
                val deleteAction = if (
                    isMine && !message.isCollabInvite() && !message.isPlaylistInvite()
                ) remember(onDeleteMessage, message) {
                    DeleteMessageAction(onDeleteMessage, message)
                } else null
                // Branch order matters: a song message is handled before the invite checks, and an
                // invite message whose entry is absent from the state maps falls through to a
                // plain bubble.
                when {
                    message.isSong() -> {
                        val songId = message.songId.orEmpty()
                        val song = state.sharedSongs[songId]
                        // isCurrent marks this song as the player's current one even when paused,
                        // while isThisSongPlaying also needs isPlaying; with playingSongId equal
                        // to songId and isPlaying false, the card is current but not playing.
                        SongCard(
                            message = message,
                            song = song,
                            isLoaded = songId in state.sharedSongs,
                            isMine = isMine,
                            isCurrent = songId == playingSongId,
                            isThisSongPlaying = songId == playingSongId && isPlaying,
                            artworkUrlFor = artworkUrlFor,
                            onPlaySong = onPlaySong,
                            onDelete = deleteAction,
                        )
                    }

                    message.isCollabInvite() && invite != null -> CollabInviteCard(
                        invite = invite,
                        isMine = isMine,
                        otherUsername = state.other?.username.orEmpty(),
                        trustsOtherCollabs = state.trustsOther,
                        artworkUrlFor = artworkUrlFor,
                        onRespond = remember(onRespondToCollab, invite) {
                            CollabInviteResponder(
                                onRespondToCollab,
                                invite
                            )
                        },
                        onTrustChange = onTrustChange,
                    )

                    message.isPlaylistInvite() && playlistInvite != null -> PlaylistInviteCard(
                        invite = playlistInvite,
                        isMine = isMine,
                        otherUsername = state.other?.username.orEmpty(),
                        artworkUrlFor = artworkUrlFor,
                        onRespond = remember(onRespondToPlaylistInvite, playlistInvite) {
                            PlaylistInviteResponder(onRespondToPlaylistInvite, playlistInvite)
                        },
                        onOpen = remember(onOpenPlaylist, playlistInvite) {
                            OpenPlaylistAction(onOpenPlaylist, playlistInvite)
                        },
                    )

                    else -> MessageBubble(
                        message = message,
                        isMine = isMine,
                        onDelete = deleteAction,
                    )
                }
            }
        }
    }

}
