/*
 * Holds the immutable screen state for the manage-music screen, with derived totals computed from
 * the lists each time they are read.
 */
package com.torrador.app.upload

import com.torrador.app.song.SongWithArtist

data class ManageMusicUiState(
    val releases: List<ManagedRelease> = emptyList(),
    val drafts: List<UploadDraft> = emptyList(),
    val stats: List<TrackStat> = emptyList(),
    val collaborations: List<SongWithArtist> = emptyList(),
    val collabStats: List<TrackStat> = emptyList(),
    val insights: ArtistInsights? = null,
    val insightDays: Int = 7,
    val uploadsPausedUntil: String? = null,
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val errorMessage: String? = null
) {
    /** Aggregate totals across the whole catalog + collabs. */
    val totalPlays: Long get() = stats.sumOf { it.song.playCount } + collabStats.sumOf { it.song.playCount }
    /**
     * Likes are summed over own tracks and collaborations alike, for example 5 own plus 3 collab
     * gives 8.
     */
    val totalLikes: Int get() = stats.sumOf { it.likes } + collabStats.sumOf { it.likes }
    /**
     * Counts only the artist's own tracks, not collaborations.
     */
    val trackCount: Int get() = stats.size
    /**
     * Relies on `stats` already being sorted by play count in descending order, so the first entry
     * is the most played; null when the list is empty or the top track has zero plays.
     */
    val bestTrack: TrackStat? get() = stats.firstOrNull()?.takeIf { it.song.playCount > 0 }
    val releaseCount: Int get() = releases.size
    /** The figures on screen belong to another day window than the one picked. */
    val insightsStale: Boolean get() = insights != null && insights.days != insightDays
}
