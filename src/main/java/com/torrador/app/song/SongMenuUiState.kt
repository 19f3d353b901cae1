package com.torrador.app.song

import com.torrador.app.playlist.PlaylistSummary

/**
 * Checkbox state is kept as a diff against each playlist's containsSong: selectedPlaylistIds holds
 * playlists without the song that the user checked, and deselectedPlaylistIds holds playlists with
 * the song that the user unchecked.
 */
data class SongMenuUiState(
    val song: SongWithArtist? = null,
    val isLiked: Boolean = false,
    val tags: List<String> = emptyList(),
    val isChoosingPlaylist: Boolean = false,
    val isChoosingChat: Boolean = false,
    val sentChatIds: Set<String> = emptySet(),
    val chatQuery: String = "",
    val sendingToConversationId: String? = null,
    val playlists: List<PlaylistSummary> = emptyList(),
    val selectedPlaylistIds: Set<String> = emptySet(),
    val deselectedPlaylistIds: Set<String> = emptySet(),
    val playlistQuery: String = "",
    val isNamingPlaylist: Boolean = false,
    val newPlaylistTitle: String = "",
    val isLoadingPlaylists: Boolean = false,
    val isSaving: Boolean = false,
    val showAllPlaylists: Boolean = false,
    val statusMessage: String? = null,
    val errorMessage: String? = null,
) {
    val isOpen: Boolean get() = song != null

    /**
     * For example, with 8 playlists, no query and showAllPlaylists false, only the first 5 are
     * returned.
     */
    val visiblePlaylists: List<PlaylistSummary>
        get() {
            // Trimming makes a whitespace-only query count as empty, matching the isBlank check in
            // hasMoreThanRecents.
            val query = playlistQuery.trim()
            val matches = if (query.isEmpty()) {
                playlists
            } else {
                playlists.filter { it.title.contains(query, ignoreCase = true) }
            }
            // Without a query only the first few playlists are shown; choosing
            // "all" or searching shows every match.
            return if (!showAllPlaylists && query.isEmpty()) matches.take(RECENT_COUNT) else matches
        }

    /** Whether there are more playlists than the unfiltered list shows. */
    val hasMoreThanRecents: Boolean
        get() = playlistQuery.isBlank() && playlists.size > RECENT_COUNT

    /** Whether a playlist should render as checked right now. */
    fun isMarked(summary: PlaylistSummary): Boolean =
        if (summary.containsSong) summary.id !in deselectedPlaylistIds
        else summary.id in selectedPlaylistIds

    /** Save button only enables when any changes exist (check or uncheck). */
    val canSave: Boolean
        get() = (selectedPlaylistIds.isNotEmpty() || deselectedPlaylistIds.isNotEmpty()) && !isSaving

    /** True when no playlist is being unchecked. */
    val isOnlyAdding: Boolean
        get() = deselectedPlaylistIds.isEmpty()

    /** The save button label. Mixed check/uncheck lands on "Save changes", while
     *  uncheck-only keeps its verb. */
    val saveLabel: String
        get() {
            val added = selectedPlaylistIds.size
            val removed = deselectedPlaylistIds.size
            return when {
                isSaving -> "Saving"
                // The mixed case is tested before the remove counts, so 2 added and 1 removed
                // reads "Save changes".
                added > 0 && removed > 0 -> "Save changes"
                removed == 1 -> "Remove from playlist"
                removed > 1 -> "Remove from $removed playlists"
                // This also covers no changes at all (0 added, 0 removed). canSave is false in
                // that case.
                added <= 1 -> "Add to playlist"
                else -> "Add to $added playlists"
            }
        }

    companion object {
        // Number of playlists shown before the user searches or chooses "all".
        const val RECENT_COUNT = 5
    }
}
