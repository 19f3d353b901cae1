package com.torrador.app.playlist

import com.torrador.app.messaging.ChatPerson
import com.torrador.app.song.SongWithArtist

/**
 * isLoading starts true, so the first render shows loading until real data arrives.
 */
data class PlaylistUiState(
    val playlist: Playlist? = null,
    val songs: List<SongWithArtist> = emptyList(),
    val suggestions: List<SongWithArtist> = emptyList(),
    val isSaved: Boolean = false,
    val saveCount: Long = 0,
    val isOwner: Boolean = false,
    val ownerName: String? = null,
    /** The owner's artist profile id. */
    val ownerArtistId: String? = null,
    /** The owner's profile photo — the playlist's creator. */
    val ownerAvatarPath: String? = null,
    // Collaborative playlists: who's in it and where the viewer stands.
    val collaborators: List<PlaylistCollaborator> = emptyList(),
    val collaboratorsLoaded: Boolean = false,
    /** The viewer's own row when they're a member; null if not part at all. */
    val myCollaboration: PlaylistCollaborator? = null,
    /** Song ids the *viewer* added. */
    val songsIAdded: Set<String> = emptySet(),
    /** Who added each song, keyed by song id. */
    val additions: Map<String, PlaylistAddition> = emptyMap(),
    /** The signed-in user. */
    val viewerId: String? = null,
    val isLoading: Boolean = true,
    val isEditing: Boolean = false,
    val isInviting: Boolean = false,
    val isSendingInvites: Boolean = false,
    /** The invite sheet's people search query. */
    val inviteQuery: String = "",
    val inviteResults: List<ChatPerson> = emptyList(),
    val isSearchingPeople: Boolean = false,
    /** Ids ticked from the search results. */
    val selectedInvitees: Set<String> = emptySet(),
    val pickedPeople: List<ChatPerson> = emptyList(),
    /** People suggested in the invite sheet. */
    val inviteSuggestions: List<ChatPerson> = emptyList(),
    // Edit form state
    val titleDraft: String = "",
    val isPrivateDraft: Boolean = false,
    val isSaving: Boolean = false,
    val errorMessage: String? = null,
) {
    /**
     * Songs with no known duration count as zero. For example, 180000, null and 120000 add up to
     * 300000.
     */
    val totalDurationMs: Int get() = songs.sumOf { it.durationMs ?: 0 }

    /** Accepted members, pending ones excluded — they haven't agreed yet. */
    val acceptedCollaborators: List<PlaylistCollaborator>
        get() = collaborators.filter { it.isAccepted }

    /** Collaborators waiting on an answer — shown to the owner only. */
    val pendingCollaborators: List<PlaylistCollaborator>
        get() = if (isOwner) collaborators.filter { it.isPending } else emptyList()

    /**
     * Pending invites alone don't make a playlist collaborative. At least one member must have
     * accepted.
     */
    val isCollaborative: Boolean get() = acceptedCollaborators.isNotEmpty()

    /** Owner always; collaborators only once they've accepted. */
    val canAddSongs: Boolean get() = isOwner || myCollaboration?.isAccepted == true

    /** Only the owner may edit the playlist. */
    val canEdit: Boolean get() = isOwner

    /** Resolve a member for the attribution label. */
    fun member(userId: String?): PlaylistMember? {
        // A song with no recorded addition passes null here and gets no label.
        if (userId == null) return null
        return when {
            // The owner is checked first and needs no collaborator row. With no playlist loaded,
            // this never matches a non-null id, and the lookup falls through to the collaborators.
            userId == playlist?.userId -> PlaylistMember(
                userId = userId,
                name = ownerName ?: "Owner",
                avatarPath = ownerAvatarPath,
                isYou = userId == viewerId,
            )
            else -> acceptedCollaborators.firstOrNull { it.userId == userId }?.let {
                // Only accepted collaborators resolve. Someone pending or no longer listed gets
                // null, so their songs show no caption.
                PlaylistMember(
                    userId = userId,
                    name = it.username ?: "Someone",
                    avatarPath = it.avatarPath,
                    isYou = userId == viewerId,
                )
            }
        }
    }

    /** Who added a given song, for the row caption. Null when it isn't known. */
    fun addedBy(songId: String): PlaylistMember? = member(additions[songId]?.userId)
}
