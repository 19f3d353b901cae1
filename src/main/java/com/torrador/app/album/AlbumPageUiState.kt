/*
 * Album page state whose getters compute total duration, upcoming status and missing-track
 * placeholders from album and songs.
 */
package com.torrador.app.album

import com.torrador.app.song.SongWithArtist

data class AlbumPageUiState(
    val album: Album? = null,
    val songs: List<SongWithArtist> = emptyList(),
    val likedSongIds: Set<String> = emptySet(),
    val isSaved: Boolean = false,
    val isPresaved: Boolean = false,
    val presaveCount: Long = 0,
    val alsoOn: Map<String, String>? = null,
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
) {
    val totalDurationMs: Int get() = songs.sumOf { it.durationMs ?: 0 }
    val isUpcoming: Boolean get() = album?.isUpcoming == true
    /**
     * Placeholders stand in for unlisted tracks: a trackCount of 12 with 9 songs gives 3, while a
     * null trackCount or extra songs gives 0.
     */
    val placeholderCount: Int get() = ((album?.trackCount ?: 0) - songs.size).coerceAtLeast(0)
    val hasPlayable: Boolean get() = songs.any { it.isPlayable }
}
