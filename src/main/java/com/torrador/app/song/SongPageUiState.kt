/*
 * Immutable snapshot of the song page; the defaults describe the initial loading state, before any
 * song, lyrics or error arrive.
 */
package com.torrador.app.song

data class SongPageUiState(
    val song: SongWithArtist? = null,
    val more: List<SongWithArtist> = emptyList(),
    val lyrics: List<String> = emptyList(),
    val alsoOn: Map<String, String>? = null,
    val likedSongIds: Set<String> = emptySet(),
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
)
