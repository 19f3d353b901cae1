package com.torrador.app.messaging

import com.torrador.app.song.SongWithArtist

/**
 * UI state for the chat screen.
 */
data class ChatUiState(
    val conversationId: String? = null,
    val other: ChatPerson? = null,
    val messages: List<Message> = emptyList(),
    /** Shared songs by id; null for one the server did not return. */
    val sharedSongs: Map<String, SongWithArtist?> = emptyMap(),
    /**
     * Collaboration invites referenced by the loaded messages, keyed by id.
     */
    val invites: Map<String, CollabInvite> = emptyMap(),
    /**
     * Playlist-collaboration invites referenced by the loaded messages,
     * keyed by id.
     */
    val playlistInvites: Map<String, PlaylistInvite> = emptyMap(),
    /** The other participant's artist id. */
    val otherArtistId: String? = null,
    /** Whether the viewer trusts the other artist. */
    val trustsOther: Boolean = false,
    val draft: String = "",
    val viewerId: String? = null,
    /** A pending request: sending is disabled. */
    val isRequest: Boolean = false,
    /** Viewer initiated an undecided request. */
    val isPending: Boolean = false,
    val isLoading: Boolean = true,
    val isSending: Boolean = false,
    val otherIsTyping: Boolean = false,
    val errorMessage: String? = null,
    /** Viewer↔other block; sending is disabled. */
    val isBlocked: Boolean = false,
    val isBlocking: Boolean = false,
) {
    /** Draft is non-blank, at most 2000 characters, and nothing blocks sending. */
    val canSend: Boolean
        get() = draft.isNotBlank() && draft.length <= 2000 &&
            !isSending && !isRequest && !isBlocked

    /** Whether the draft contains a link. */
    val draftHasLink: Boolean
        get() = draft.isNotBlank() && MessageRepository.containsLink(draft)
}
