package com.torrador.app.messaging

data class PlaylistInvite(
    val playlistId: String,
    val title: String,
    val coverPath: String?,
    val songCount: Int,
    val status: String,
    /** Whether the invite is addressed to the viewer. */
    val isForViewer: Boolean,
) {
    /**
     * Exact, case-sensitive match; any other status is neither pending nor accepted.
     */
    val isPending: Boolean get() = status == "pending"
    val isAccepted: Boolean get() = status == "accepted"
}
