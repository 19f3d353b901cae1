/*
 * Holds the browse screen's state in one MutableStateFlow of BrowseUiState and changes it from
 * genre browsing, search and recent-search actions. Selecting a genre resets the genre fields and
 * starts two coroutines: one loads songs and then that genre's playlists, the other loads albums.
 * Each write first checks that the genre is still selected. Search runs four repository lookups
 * and writes every result in one update. Likes go to the shared LikeStore, and image paths become
 * URLs through three ImageStorage instances.
 */
package com.torrador.app.browse

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.album.AlbumRepository
import com.torrador.app.data.storage.ImageStorage
import com.torrador.app.playlist.PlaylistRepository
import com.torrador.app.social.LikeStore
import com.torrador.app.song.FeedRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class BrowseViewModel(
    private val feedRepository: FeedRepository = FeedRepository(),
    private val albumRepository: AlbumRepository = AlbumRepository(),
    private val playlistRepository: PlaylistRepository = PlaylistRepository(),
    private val artworkStorage: ImageStorage = ImageStorage("artwork"),
    private val artistImageStorage: ImageStorage = ImageStorage("artist-images"),
    private val genreArtStorage: ImageStorage = ImageStorage("genre-art"),
) : ViewModel() {

    /**
     * While this is null, searching and clearing leave the recentSearches field of the UI state
     * unchanged.
     */
    private var recentSearches: RecentSearches? = null
    /**
     * Every change goes through update, so the genre and search coroutines each apply their copy
     * without losing another's write.
     */
    private val _uiState = MutableStateFlow(BrowseUiState())

    fun onGenreSelected(genre: String?) {
        _uiState.update {
            it.copy(
                searchFilter = SearchFilter.ALL,
                isGenreLoading = genre != null,
                browsingGenre = genre,
                genreSongs = emptyList(),
                genreAlbums = emptyList(),
                genreAlbumsLoaded = false,
                genrePlaylists = emptyList(),
                genreError = null,
            )
        }
        // A null genre ends browsing: the reset above has already set isGenreLoading to false, and
        // nothing is fetched.
        val next = genre ?: return

        // Results are only applied while the user is still browsing the same genre.
        viewModelScope.launch {
            feedRepository.songsByGenre(next).onSuccess { songs ->
                _uiState.update {
                    // Example: the user picks Rock, then Jazz, before the Rock songs return;
                    // browsingGenre is Jazz, so the Rock result is dropped.
                    if (it.browsingGenre == next) it.copy(genreSongs = songs) else it
                }
                // Playlists load only after songs succeed, because they use the song ids.
                loadGenrePlaylists(next, songs.map { it.id })
            }
            // This runs even when the song lookup fails, so the loading flag is always cleared.
            _uiState.update {
                if (it.browsingGenre == next) it.copy(isGenreLoading = false) else it
            }
        }

        viewModelScope.launch {
            // A failed lookup keeps the current albums, which are empty after the reset, but still
            // marks albums as loaded.
            val albums = albumRepository.byGenre(next).getOrNull()
            _uiState.update {
                if (it.browsingGenre == next) {
                    it.copy(
                        genreAlbums = albums ?: it.genreAlbums,
                        genreAlbumsLoaded = true,
                    )
                } else {
                    it
                }
            }
        }
    }

    fun clearRecentSearches() {
        recentSearches?.clear()?.let { cleared ->
            _uiState.update { it.copy(recentSearches = cleared) }
        }
    }

    private fun runSearch(query: String) {
        recentSearches?.remember(query)?.let { updated ->
            _uiState.update { it.copy(recentSearches = updated) }
        }
        _uiState.update {
            it.copy(
                isSearching = true,
                searchError = null,
            )
        }

        viewModelScope.launch {
            // The lookups run one after another, so the results appear only after all four finish.
            val songsResult = feedRepository.searchSongs(query)
            val albumsResult = albumRepository.search(query)
            val artistsResult = feedRepository.searchArtists(query)
            val playlistsResult = playlistRepository.searchPlaylists(query)
            // Only song or artist failures show as an error. Album and playlist failures just
            // appear as empty lists.
            val firstError = songsResult.exceptionOrNull() ?: artistsResult.exceptionOrNull()

            _uiState.update {
                it.copy(
                    searchSongs = songsResult.getOrDefault(emptyList()),
                    searchAlbums = albumsResult.getOrDefault(emptyList()),
                    searchArtists = artistsResult.getOrDefault(emptyList()),
                    searchPlaylists = playlistsResult.getOrDefault(emptyList()),
                    isSearching = false,
                    searchError = firstError?.message
                )
            }
        }
    }

    fun toggleLike(songId: String) {
        LikeStore.toggle(songId, viewModelScope)
    }

    /**
     * This and the next two helpers turn a stored path into a public URL, each from its own
     * storage.
     */
    fun artworkUrl(path: String): String = artworkStorage.publicUrl(path)

    fun artistImageUrl(path: String): String = artistImageStorage.publicUrl(path)

    fun genreArtUrl(path: String): String = genreArtStorage.publicUrl(path)

    private companion object
}
