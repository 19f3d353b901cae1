package com.torrador.app.playlist

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A collaborator invited to a playlist.
 *
 * A [status] of "pending" means the invited user has not yet accepted.
 *
 * @property playlistId  ID of the playlist.
 * @property userId      UID of the invited collaborator.
 * @property invitedBy   UID of the user who sent the invite.
 * @property status      [PENDING], [ACCEPTED], or [DECLINED].
 * @property profiles    Nested profile info (username + avatar path).
 */
@Serializable
data class PlaylistCollaborator(
    @SerialName("playlist_id") val playlistId: String,
    @SerialName("user_id") val userId: String,
    @SerialName("invited_by") val invitedBy: String,
    val status: String = PENDING,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("responded_at") val respondedAt: String? = null,
    val profiles: CollaboratorProfile? = null
) {
    /**
     * These constants are the exact strings stored in status, and comparison is case-sensitive, so
     * "Pending" would match none of them.
     */
    companion object {
        const val PENDING = "pending"
        const val ACCEPTED = "accepted"
        const val DECLINED = "declined"
    }

    /**
     * Both flags are false for DECLINED or any unrecognized status, and a row with no status field
     * deserializes as PENDING.
     */
    val isPending: Boolean get() = status == PENDING
    val isAccepted: Boolean get() = status == ACCEPTED

    /** Convenience: flatten the nested profile's username. */
    val username: String? get() = profiles?.username

    /** Convenience: flatten the nested profile's avatar path. */
    val avatarPath: String? get() = profiles?.avatarPath
}
