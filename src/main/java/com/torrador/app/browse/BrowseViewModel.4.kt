/*
 * Fills the browse screen's playlist shelves in one coroutine on viewModelScope and publishes them
 * through a single MutableStateFlow. The steps run in order: official, then featured, then
 * popular. The popular step runs last because it reads the featured ids already stored in state. A
 * failed call either keeps the shelf's earlier value or becomes an empty list through
 * getOrNull().orEmpty().
 */
package com.torrador.app.browse

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.playlist.Playlist
import com.torrador.app.playlist.PlaylistRepository
import com.torrador.app.playlist.PlaylistSaveRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class BrowseViewModel(
    private val repository: BrowseRepository = BrowseRepository(),
    private val playlistRepository: PlaylistRepository = PlaylistRepository(),
    private val playlistSaves: PlaylistSaveRepository = PlaylistSaveRepository()
) : ViewModel() {
    /**
     * Every write goes through update with copy, so a later step keeps the fields that earlier
     * steps set.
     */
    private val _uiState = MutableStateFlow(BrowseUiState())

    /**
     * Loads the playlist shelves: official and featured playlists first, then the popular shelf ranked
     * by saves. If the save ranking fails, falls back to trending plays, backfilled with random public
     * playlists when fewer than four are found. Save counts cover the popular and featured playlists.
     */
    private fun loadPlaylistShelf() {
        viewModelScope.launch {
            playlistRepository.officialPlaylists().fold(
                onSuccess = { playlists ->
                    _uiState.update { it.copy(officialPlaylists = playlists) }
                },
                onFailure = { /* official shelf keeps its previous value */ }
            )

            // Featured must be stored before the popular step, because save counts read
            // featuredPlaylists from the current state. If this call fails, the counts cover the
            // previous featured list.
            playlistRepository.featuredPlaylists().fold(
                onSuccess = { playlists ->
                    _uiState.update { it.copy(featuredPlaylists = playlists) }
                },
                onFailure = { /* featured shelf keeps its previous value */ }
            )
            refreshPlaylistPreviews()

            var popularPlaylists = emptyList<Playlist>()
            var popularLoaded = false

            // Most popular by saves; on failure fall through to play-trending below.
            playlistSaves.popular(12).fold(
                onSuccess = { ids ->
                    val byId = playlistRepository.publicPlaylistsByIds(ids).getOrNull().orEmpty()
                        .associateBy { it.id }
                    popularPlaylists = ids.mapNotNull { byId[it] }
                    popularLoaded = true
                },
                onFailure = { /* fall through to play-trending below */ }
            )

            if (popularLoaded) {
                if (popularPlaylists.isNotEmpty()) {
                    val featuredIds = _uiState.value.featuredPlaylists.map { it.id }
                    // distinct drops a playlist that is both popular and featured. For example,
                    // popular [a,b] and featured [b,c] give [a,b,c].
                    val ids = (popularPlaylists.map { it.id } + featuredIds).distinct()
                    val counts = playlistSaves.saveCounts(ids).getOrNull().orEmpty()
                    _uiState.update {
                        it.copy(popularPlaylists = popularPlaylists, saveCounts = counts, hasFullShelf = false)
                    }
                    refreshPlaylistPreviews()
                } else {
                    // A ranking that succeeds but matches no playlists clears the shelf and leaves
                    // saveCounts and hasFullShelf unchanged.
                    _uiState.update { it.copy(popularPlaylists = emptyList()) }
                }
                return@launch
            }

            // Fallback: most-played playlists, backfilled with random public playlists when fewer than four.
            val trended = playlistSaves.trending().getOrNull().orEmpty()
            popularPlaylists = if (trended.isEmpty()) {
                emptyList()
            } else {
                val byId = playlistRepository.publicPlaylistsByIds(trended).getOrNull().orEmpty()
                    .associateBy { it.id }
                trended.mapNotNull { byId[it] }
            }
            // For example, three trending playlists give hasFullShelf false, so up to twelve
            // random picks from the first forty public playlists are added.
            val hasFullShelf = popularPlaylists.size >= 4

            val backfill = if (hasFullShelf) {
                emptyList()
            } else {
                playlistRepository.publicPlaylists(limit = 40).getOrNull().orEmpty()
                    .shuffled()
                    .take(12)
            }
            if (!hasFullShelf) {
                // distinctBy keeps the first occurrence, so trending playlists stay in front.
                // Three trending plus twelve backfill with one duplicate gives fourteen, trimmed
                // to twelve.
                popularPlaylists = (popularPlaylists + backfill).distinctBy { it.id }.take(12)
            }
            // An empty result returns without writing, so the previous popular shelf stays.
            if (popularPlaylists.isEmpty()) return@launch

            // Save counts cover the popular and the featured playlists.
            val featuredIds = _uiState.value.featuredPlaylists.map { it.id }
            val ids = (popularPlaylists.map { it.id } + featuredIds).distinct()
            val counts = playlistSaves.saveCounts(ids).getOrNull().orEmpty()
            _uiState.update {
                it.copy(popularPlaylists = popularPlaylists, saveCounts = counts, hasFullShelf = hasFullShelf)
            }
            refreshPlaylistPreviews()
        }
    }

}
