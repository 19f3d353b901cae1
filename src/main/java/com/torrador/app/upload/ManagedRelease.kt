package com.torrador.app.upload

import com.torrador.app.song.Timestamps

/** A release managed by the artist: live, scheduled, or waiting for collaborator approval. */
data class ManagedRelease(
    val id: String,
    val title: String,
    val label: String,
    val artworkPath: String?,
    val trackCount: Int,
    val plays: Long,
    val likes: Int,
    val isExplicit: Boolean,
    val scheduledFor: String?,
    val awaitingCollab: Boolean,
    val isAlbum: Boolean,
    val sortedAt: String?,
) {
    /** "label · N tracks" for albums, just the label otherwise. */
    val subtitle: String
        get() = when {
            isAlbum -> "$label · $trackCount ${if (trackCount == 1) "track" else "tracks"}"
            else -> label
        }

    val statusLabel: String
        get() = when {
            // Approval outranks scheduling, so a scheduled release still awaiting a collaborator
            // reads "Waiting for approval".
            awaitingCollab -> "Waiting for approval"
            isScheduled() -> "Scheduled"
            else -> "Published"
        }

    /**
     * Live exactly when statusLabel would be "Published"; a scheduledFor already past counts as
     * live.
     */
    val isLive: Boolean
        get() = !awaitingCollab && !isScheduled()

    fun isScheduled(): Boolean = Timestamps.isFuture(scheduledFor)
}
