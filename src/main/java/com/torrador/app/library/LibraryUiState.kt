package com.torrador.app.library

import com.torrador.app.album.Album
import com.torrador.app.playlist.Playlist
import com.torrador.app.song.ArtistSummary
import com.torrador.app.song.SongWithArtist

/**
 * The derived properties below are getters, so each read reruns its filter over the current lists.
 */
data class LibraryUiState(
    val likedSongs: List<SongWithArtist> = emptyList(),
    val likedSongIds: Set<String> = emptySet(),
    val playlists: List<Playlist> = emptyList(),
    val savedAlbums: List<Album> = emptyList(),
    val followedArtists: List<ArtistSummary> = emptyList(),
    val recentlyPlayed: List<SongWithArtist> = emptyList(),
    val historyLoaded: Boolean = false,
    val isClearingHistory: Boolean = false,
    val playlistSongCounts: Map<String, Int> = emptyMap(),
    // Blank string = no library search; anything else = filtered results view.
    val libraryQuery: String = "",
    // Liked-songs filters: text query and a single optional genre.
    val likedQuery: String = "",
    val likedGenre: String? = null,
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
) {
    /**
     * A whitespace-only query counts as not searching; its trimmed form would match every item.
     */
    val isSearchingLibrary: Boolean
        get() = libraryQuery.isNotBlank()

    /**
     * Only these five lists count; likedSongIds and playlistSongCounts are ignored here.
     */
    val hasLibraryContent: Boolean
        get() = likedSongs.isNotEmpty() ||
            playlists.isNotEmpty() ||
            savedAlbums.isNotEmpty() ||
            followedArtists.isNotEmpty() ||
            recentlyPlayed.isNotEmpty()

    // Trimmed query; leading/trailing spaces must not affect matching.
    private val trimmedQuery: String get() = libraryQuery.trim()

    // Playlists whose title contains the query, ignoring case; an empty query matches all.
    val matchingPlaylists: List<Playlist>
        get() = playlists.filter { it.title.contains(trimmedQuery, ignoreCase = true) }

    // Saved albums whose title or artist name contains the query; a missing artist counts as no match.
    val matchingAlbums: List<Album>
        get() = savedAlbums.filter { album ->
            album.title.contains(trimmedQuery, ignoreCase = true) ||
                album.artist?.artistName?.contains(trimmedQuery, ignoreCase = true) == true
        }

    // Followed artists whose name contains the query, ignoring case.
    val matchingArtists: List<ArtistSummary>
        get() = followedArtists.filter {
            it.artistName.contains(trimmedQuery, ignoreCase = true)
        }

    // Liked songs whose title or artist name contains the query.
    val matchingLikedSongs: List<SongWithArtist>
        get() = likedSongs.filter { song ->
            song.title.contains(trimmedQuery, ignoreCase = true) ||
                song.artist?.artistName?.contains(trimmedQuery, ignoreCase = true) == true
        }

    // False when all four searchable lists have no match.
    val hasLibraryMatches: Boolean
        get() = matchingPlaylists.isNotEmpty() ||
            matchingAlbums.isNotEmpty() ||
            matchingArtists.isNotEmpty() ||
            matchingLikedSongs.isNotEmpty()

    // Sorted distinct genres across liked songs.
    val likedGenres: List<String>
        get() = likedSongs.mapNotNull { it.genre }.distinct().sorted()

    // Genre filter, then text search, keeping the original order (no sort).
    val visibleLikedSongs: List<SongWithArtist>
        get() {
            // Trimmed first so a query of only spaces counts as no query.
            val query = likedQuery.trim()
            // With neither filter set, the original list is returned as is, without filtering or
            // copying.
            if (query.isBlank() && likedGenre == null) return likedSongs
            return likedSongs.filter { song ->
                if (likedGenre != null && song.genre != likedGenre) return@filter false
                // A blank query after the genre check keeps every song of that genre.
                query.isBlank() ||
                    song.title.contains(query, ignoreCase = true) ||
                    song.artist?.artistName?.contains(query, ignoreCase = true) == true
            }
        }
}
