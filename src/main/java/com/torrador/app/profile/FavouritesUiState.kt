/*
 * Holds the immutable state for choosing favourite artists and songs, with derived flags that tell
 * when each selection has reached its cap.
 */
package com.torrador.app.profile

import com.torrador.app.song.ArtistSummary
import com.torrador.app.song.SongWithArtist

data class FavouritesUiState(
    val followedArtists: List<ArtistSummary> = emptyList(),
    val likedSongs: List<SongWithArtist> = emptyList(),
    /** Artist IDs currently selected (max 8). */
    val chosenArtistIds: List<String> = emptyList(),
    /** Song IDs currently selected (max 5). */
    val chosenSongIds: List<String> = emptyList(),
    val isLoading: Boolean = true,
    val isSaving: Boolean = false,
    val errorMessage: String? = null,
    val isDone: Boolean = false,
) {
    /**
     * Compares with >=, so a list that holds 9 IDs still reports full, not only one of exactly 8.
     */
    val artistsFull: Boolean get() = chosenArtistIds.size >= MAX_ARTISTS
    val songsFull: Boolean   get() = chosenSongIds.size >= MAX_SONGS

    companion object {
        const val MAX_ARTISTS = 8
        const val MAX_SONGS   = 5
    }
}
