package com.torrador.app.messaging

/** An invite to collaborate on a song, with this user's membership status. */
data class CollabInvite(
    val songId: String,
    val title: String,
    val artworkPath: String?,
    /** This user's membership in the song: `pending` or `accepted`. */
    val status: String,
    /** Whether the invite is addressed to the viewing user. */
    val isForViewer: Boolean,
) {
    /** Awaiting the viewer's answer. */
    val isPending get() = status == "pending"
    /** The invite was accepted. */
    val isAccepted get() = status == "accepted"
}
