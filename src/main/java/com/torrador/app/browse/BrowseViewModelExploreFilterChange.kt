/*
 * Reloads the browse lists for one explore filter through the view model's repositories, merging
 * each successful result into its shared UI state flow. Failed loads leave the previous list in
 * place, and the explore loading flag is cleared once the branch finishes.
 */
package com.torrador.app.browse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

/** Loads fresh data for the chip the user just tapped, then clears the explore loading flag. */
internal class BrowseViewModelExploreFilterChange(
    private val filter: SearchFilter,
    private val viewModel: BrowseViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (filter) {
            SearchFilter.ALL, SearchFilter.LISTENERS -> Unit
            SearchFilter.SONGS -> {
                viewModel.feedRepository.latestSongs().onSuccess { r ->
                    update { copy(songs = r) }
                }
                viewModel.feedRepository.mostPlayed(40).onSuccess { r ->
                    update { copy(mostPlayedSongs = r) }
                }
            }
            SearchFilter.ARTISTS -> {
                viewModel.feedRepository.topArtists(40).onSuccess { r ->
                    update { copy(artists = r) }
                }
            }
            SearchFilter.ALBUMS -> {
                viewModel.albumRepository.latest(40).onSuccess { r ->
                    update { copy(albums = r) }
                }
                viewModel.loadTopAlbums()
            }
            SearchFilter.PLAYLISTS -> {
                // Prefer the save-ranked ids, keeping their order; if that
                // lookup fails, fall back to the public playlist feed.
                // Previews refresh for both on success.
                val topIds = viewModel.playlistSaves.newest(40).getOrNull()
                // If the id lookup succeeds but fetching those playlists fails, there is no
                // fallback, so r stays a failure and nothing updates.
                val r =
                    topIds?.let { ids ->
                        viewModel.playlistRepository.publicPlaylistsByIds(ids).map { rows ->
                            val byId = rows.associateBy { it.id }
                            // Keeps the ids' order and drops ids without a row, e.g. ids [b, a, c]
                            // with rows a, b give [b, a].
                            ids.mapNotNull { byId[it] }
                        }
                    } ?: viewModel.playlistRepository.publicPlaylists(40)
                r.onSuccess { list ->
                    update { copy(playlists = list) }
                    viewModel.refreshPlaylistPreviews()
                }
            }
        }
        // Also runs for ALL and LISTENERS, which load nothing.
        update { copy(isExploreLoading = false) }
    }

    /**
     * StateFlow update retries on contention, so each copy applies to the latest state.
     */
    private inline fun update(transform: BrowseUiState.() -> BrowseUiState) {
        viewModel._uiState.update(transform)
    }
}
